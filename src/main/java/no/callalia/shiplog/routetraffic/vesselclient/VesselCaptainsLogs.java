package no.callalia.shiplog.routetraffic.vesselclient;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The captain's log of one vessel as read from the server: mooring and repair, fuel and
 * lubrication oil, time in traffic and distance.
 */
public class VesselCaptainsLogs {
    private ArrayList<MooredRepairedRegistration> mooredRepairRegs;
    private ArrayList<FuelRegistration> fuelRegs;
    private ArrayList<FuelRegistration> fuelBunkeringRegs;
    private ArrayList<LubricationOilRegistration> lubOilLevelRegs;
    private ArrayList<LubricationOilRegistration> lubOilBunkeringRegs;
    private ArrayList<TimeInTrafficRegistration> timeInTrafficRegs;
    private ArrayList<TotalDistancePerConnectionRegistration> distanceRegs;
    private int mmsi;
    /**
     * Fuel used per fuel type, filled by calculateFuelConsumtion. Nothing in the client reads it yet.
     */
    private final HashMap<Integer, Integer> fuelConsumption = new HashMap<Integer, Integer>();

    public VesselCaptainsLogs(ArrayList<MooredRepairedRegistration> mooredRepairRegs, ArrayList<FuelRegistration> fuelRegs,
            ArrayList<FuelRegistration> fuelBunkeringRegs, ArrayList<LubricationOilRegistration> lubOilLevelRegs,
            ArrayList<LubricationOilRegistration> lubOilBunkeringRegs, ArrayList<TimeInTrafficRegistration> timeInTrafficRegs,
            ArrayList<TotalDistancePerConnectionRegistration> distanceRegs, int mmsi) {
        // The lists are kept as passed, not copied, so later changes the caller makes to them show
        // here.
        this.mooredRepairRegs = mooredRepairRegs;
        this.fuelRegs = fuelRegs;
        this.fuelBunkeringRegs = fuelBunkeringRegs;
        this.lubOilLevelRegs = lubOilLevelRegs;
        this.lubOilBunkeringRegs = lubOilBunkeringRegs;
        this.timeInTrafficRegs = timeInTrafficRegs;
        this.distanceRegs = distanceRegs;
        this.mmsi = mmsi;
    }

    /**
     * Fuel used per type over the level registrations, which must be sorted by date first: the
     * first level, plus what was bunkered after it up to the last level, less the last level.
     */
    public void calculateFuelConsumtion() {
        HashMap<Integer, FuelRegistration> first = new HashMap<Integer, FuelRegistration>();
        // An empty fuelRegs leaves the map unchanged. When fuelRegs has entries, fuelBunkeringRegs
        // must not be null.
        for (FuelRegistration level : fuelRegs) {
            // computeIfAbsent keeps the first level seen for each type as the start. Every later
            // level of that type is measured from it.
            FuelRegistration start = first.computeIfAbsent(level.getType(), t -> level);
            int used = start.getAmount() - level.getAmount();
            for (FuelRegistration bunkering : fuelBunkeringRegs) {
                // A bunkering counts when it is strictly after the start and no later than this
                // level. One dated exactly at the start is left out.
                if (bunkering.getType() == level.getType() && bunkering.getDate().after(start.getDate())
                        && !bunkering.getDate().after(level.getDate())) {
                    used += bunkering.getAmount();
                }
            }
            // Each later level of a type overwrites the entry, so the value left is for the last
            // level. A type with only one level gets 0. E.g. levels 1000 then 800, with 500
            // bunkered between them: 1000 - 800 + 500 = 700.
            fuelConsumption.put(level.getType(), used);
        }
    }

    public ArrayList<MooredRepairedRegistration> getMooredRepairRegs() {
        return mooredRepairRegs;
    }

    public ArrayList<FuelRegistration> getFuelRegs() {
        return fuelRegs;
    }

    public ArrayList<FuelRegistration> getFuelBunkeringRegs() {
        return fuelBunkeringRegs;
    }

    public ArrayList<LubricationOilRegistration> getLubOilLevelRegs() {
        return lubOilLevelRegs;
    }

    public ArrayList<LubricationOilRegistration> getLubOilBunkeringRegs() {
        return lubOilBunkeringRegs;
    }

    public ArrayList<TimeInTrafficRegistration> getTimeInTrafficRegs() {
        return timeInTrafficRegs;
    }

    public ArrayList<TotalDistancePerConnectionRegistration> getDistanceRegs() {
        return distanceRegs;
    }

}
