package com.belvera.mqtt.objects;

/**
 * Passenger counts of one category (such as ADULT) in an APC sensor reading.
 */
public class CategoryActivity {

    private String categoryRef;
    private int alightingCount;
    private int boardingCount;

    /**
     * Alighting comes before boarding, and both are ints. Swapping the arguments still compiles
     * and silently swaps the counts.
     */
    public CategoryActivity(String categoryRef, int alightingCount, int boardingCount) {
        this.categoryRef = categoryRef;
        this.alightingCount = alightingCount;
        this.boardingCount = boardingCount;
    }

    public String getCategoryRef() {
        return categoryRef;
    }

    public int getAlightingCount() {
        return alightingCount;
    }

    public int getBoardingCount() {
        return boardingCount;
    }

}
