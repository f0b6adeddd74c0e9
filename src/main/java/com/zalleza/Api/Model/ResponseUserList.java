/*
 * Holds a list of records, each a D instance carrying 25 text fields, with a getter and setter per
 * field and a toString that lists them all. The outer object only owns the ArrayList d, which
 * callers read or replace through getD and setD, while D's own accessors fill or read each record.
 * Every value, numeric ones such as Speed or Latitude included, is kept as a String, so parsing
 * and checking fall to whoever reads it.
 */
package com.zalleza.Api.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponseUserList {

    /**
     * Null until setD is called, so getD returns null rather than an empty list before then.
     */
    private ArrayList<D> d;

    /**
     * Returns the stored reference itself, so changes made to the returned list change this
     * object's contents.
     */
    public ArrayList<D> getD() {
        return d;
    }

    /**
     * Keeps the caller's list as it is, without copying; passing null clears the records and makes
     * toString print d = null.
     */
    public void setD(ArrayList<D> d) {
        this.d = d;
    }

    @Override
    public String toString() {
        // ArrayList's toString calls each D's toString, so one element yields ClassPojo [d =
        // [ClassPojo [OID = ..., ...]]].
        return "ClassPojo [d = " + d + "]";
    }

    /**
     * Being a non-static inner class, a D can only be created with an enclosing ResponseUserList
     * instance, written outer.new D(); it declares no constructor, so every field starts null.
     */
    public class D implements Serializable {
        /**
         * All 25 fields are Strings changed only by their setters, and no setter checks, trims or
         * converts its input.
         */
        private String OID;

        private String SimNumber;

        private String Ignition;

        private String Distance;

        private String DriverName;

        private String PhoneNumber;

        private String RegistrationNo;

        private String NoSatellite;

        private String __type;

        private String LicenseNumber;

        private String FuelLevel;

        private String Speed;

        private String Course;

        private String CurrentKM;

        /**
         * DateTime and Time_Stamp are separate text fields; nothing here relates one to the other
         * or converts either.
         */
        private String DateTime;

        private String GSM;

        private String SAT;

        private String Address;

        private String IMEINumber;

        private String Time_Stamp;

        /**
         * Latitude and Longitude are text as well: a value stored as "12.5" must go through
         * Double.parseDouble before any arithmetic.
         */
        private String Latitude;

        private String BatteryV;

        private String Longitude;

        private String VehicleOID;

        private String RUNHRs;

        public String getOID() {
            return OID;
        }

        public void setOID(String OID) {
            this.OID = OID;
        }

        public String getSimNumber() {
            return SimNumber;
        }

        public void setSimNumber(String SimNumber) {
            this.SimNumber = SimNumber;
        }

        public String getIgnition() {
            return Ignition;
        }

        public void setIgnition(String Ignition) {
            this.Ignition = Ignition;
        }

        public String getDistance() {
            return Distance;
        }

        public void setDistance(String Distance) {
            this.Distance = Distance;
        }

        public String getDriverName() {
            return DriverName;
        }

        public void setDriverName(String DriverName) {
            this.DriverName = DriverName;
        }

        public String getPhoneNumber() {
            return PhoneNumber;
        }

        public void setPhoneNumber(String PhoneNumber) {
            this.PhoneNumber = PhoneNumber;
        }

        public String getRegistrationNo() {
            return RegistrationNo;
        }

        public void setRegistrationNo(String RegistrationNo) {
            this.RegistrationNo = RegistrationNo;
        }

        public String getNoSatellite() {
            return NoSatellite;
        }

        public void setNoSatellite(String NoSatellite) {
            this.NoSatellite = NoSatellite;
        }

        /**
         * Accessors keep each field's exact spelling after get and set, here including the two
         * leading underscores.
         */
        public String get__type() {
            return __type;
        }

        public void set__type(String __type) {
            this.__type = __type;
        }

        public String getLicenseNumber() {
            return LicenseNumber;
        }

        public void setLicenseNumber(String LicenseNumber) {
            this.LicenseNumber = LicenseNumber;
        }

        public String getFuelLevel() {
            return FuelLevel;
        }

        public void setFuelLevel(String FuelLevel) {
            this.FuelLevel = FuelLevel;
        }

        public String getSpeed() {
            return Speed;
        }

        public void setSpeed(String Speed) {
            this.Speed = Speed;
        }

        public String getCourse() {
            return Course;
        }

        public void setCourse(String Course) {
            this.Course = Course;
        }

        public String getCurrentKM() {
            return CurrentKM;
        }

        public void setCurrentKM(String CurrentKM) {
            this.CurrentKM = CurrentKM;
        }

        public String getDateTime() {
            return DateTime;
        }

        public void setDateTime(String DateTime) {
            this.DateTime = DateTime;
        }

        public String getGSM() {
            return GSM;
        }

        public void setGSM(String GSM) {
            this.GSM = GSM;
        }

        public String getSAT() {
            return SAT;
        }

        public void setSAT(String SAT) {
            this.SAT = SAT;
        }

        public String getAddress() {
            return Address;
        }

        public void setAddress(String Address) {
            this.Address = Address;
        }

        public String getIMEINumber() {
            return IMEINumber;
        }

        public void setIMEINumber(String IMEINumber) {
            this.IMEINumber = IMEINumber;
        }

        public String getTime_Stamp() {
            return Time_Stamp;
        }

        public void setTime_Stamp(String Time_Stamp) {
            this.Time_Stamp = Time_Stamp;
        }

        public String getLatitude() {
            return Latitude;
        }

        public void setLatitude(String Latitude) {
            this.Latitude = Latitude;
        }

        public String getBatteryV() {
            return BatteryV;
        }

        public void setBatteryV(String BatteryV) {
            this.BatteryV = BatteryV;
        }

        public String getLongitude() {
            return Longitude;
        }

        public void setLongitude(String Longitude) {
            this.Longitude = Longitude;
        }

        public String getVehicleOID() {
            return VehicleOID;
        }

        public void setVehicleOID(String VehicleOID) {
            this.VehicleOID = VehicleOID;
        }

        public String getRUNHRs() {
            return RUNHRs;
        }

        public void setRUNHRs(String RUNHRs) {
            this.RUNHRs = RUNHRs;
        }

        @Override
        public String toString() {
            // Fields appear in declaration order, with unset ones printed as null; it reuses the
            // outer ClassPojo label, so nested output is told apart only by the field names.
            return "ClassPojo [OID = " + OID + ", SimNumber = " + SimNumber + ", Ignition = " + Ignition + ", Distance = " + Distance + ", DriverName = " + DriverName + ", PhoneNumber = " + PhoneNumber + ", RegistrationNo = " + RegistrationNo + ", NoSatellite = " + NoSatellite + ", __type = " + __type + ", LicenseNumber = " + LicenseNumber + ", FuelLevel = " + FuelLevel + ", Speed = " + Speed + ", Course = " + Course + ", CurrentKM = " + CurrentKM + ", DateTime = " + DateTime + ", GSM = " + GSM + ", SAT = " + SAT + ", Address = " + Address + ", IMEINumber = " + IMEINumber + ", Time_Stamp = " + Time_Stamp + ", Latitude = " + Latitude + ", BatteryV = " + BatteryV + ", Longitude = " + Longitude + ", VehicleOID = " + VehicleOID + ", RUNHRs = " + RUNHRs + "]";
        }
    }
}
