package com.belvera.mqtt.entities;

/**
 * Static vessel data: name, owner, MMSI, IMO and the AIS dimensions A, B, C and D in metres
 * from the position reference point to bow, stern, port and starboard.
 */
public class InternalVesselStatic {

    private String name;
    private String user;
    /**
     * An MMSI has nine digits, so the largest, 999999999, still fits under the int maximum of
     * 2147483647. IMO numbers have seven digits.
     */
    private int mmsi;
    private int imo;
    /**
     * Length is A + B and beam is C + D. For example, A of 20 and B of 30 give a length of 50
     * metres.
     */
    private int A;
    private int B;
    private int C;
    private int D;

    public InternalVesselStatic(String name, String user, int mmsi, int imo, int A, int B, int C, int D) {
        this.name = name;
        this.user = user;
        this.mmsi = mmsi;
        this.imo = imo;
        this.A = A;
        this.B = B;
        this.C = C;
        this.D = D;
    }

    @Override
    public String toString() {
        String data = "" +
                "\nname: " + name + ",\n" +
                "user: " + user + ",\n" +
                "mmsi: " + mmsi + ",\n" +
                "imo: " + imo + ",\n" +
                "A: " + A + ",\n" +
                "B: " + B + ",\n" +
                "C: " + C + ",\n" +
                "D: " + D + ""
                ;

        return data;
    }

    public String getName() {
        return name;
    }

    public String getUser() {
        return user;
    }

    public int getMmsi() {
        return mmsi;
    }

    public int getImo() {
        return imo;
    }

    public int getA() {
        return A;
    }

    public int getB() {
        return B;
    }

    public int getC() {
        return C;
    }

    public int getD() {
        return D;
    }
}
