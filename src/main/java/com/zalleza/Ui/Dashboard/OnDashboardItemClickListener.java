/*
 * Lets the dashboard's host activity learn which speed category the user tapped.
 */
package com.zalleza.Ui.Dashboard;

public interface OnDashboardItemClickListener {
    void onVehiclesSelect(DashboardFragment.VehiclesType vehiclesType);
}
