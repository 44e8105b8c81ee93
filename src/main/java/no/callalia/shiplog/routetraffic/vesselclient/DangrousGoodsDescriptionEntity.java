package no.callalia.shiplog.routetraffic.vesselclient;

import java.util.Comparator;

/**
 * One note on a dangerous good: the note text and its general code.
 */
public class DangrousGoodsDescriptionEntity implements Comparable<DangrousGoodsDescriptionEntity> {
    /**
     * Null sorts after any text, and two nulls compare as equal.
     */
    private static final Comparator<String> TEXT = Comparator.nullsLast(Comparator.naturalOrder());
    private String description;
    private String general;

    public DangrousGoodsDescriptionEntity(String description, String general) {
        this.description = description;
        this.general = general;
    }

    /**
     * Orders by general code, then by description. A missing text sorts last.
     */
    @Override
    public int compareTo(DangrousGoodsDescriptionEntity o) {
        int c = TEXT.compare(general, o.general);
        // The general code decides first. For example, (description "x", general null) sorts after
        // (description "y", general "A").
        return c != 0 ? c : TEXT.compare(description, o.description);
    }

}
