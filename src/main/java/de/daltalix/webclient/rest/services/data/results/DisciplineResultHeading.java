/*
 * Built from the first DisciplineResult of a provider, then widened by setNewMaxAttemptChecked for
 * each further attempt.
 */
package de.daltalix.webclient.rest.services.data.results;

/**
 * Column heading of one result provider in a printed result list. maxAttempt is the highest
 * attempt number seen for the provider, so the list knows how many attempt columns to print.
 * Headings sort by the order index of their mapping, then by provider id.
 */
public class DisciplineResultHeading implements Comparable<DisciplineResultHeading> {

    private final int resProvId;
    private final String displayName;
    private final int orderIndex;
    /**
     * Starts at 0, so a provider whose attempts are all 0 or below keeps 0.
     */
    private int maxAttempt;

    public DisciplineResultHeading(DisciplineResult result) {
        this.resProvId = result.getResProvId();
        this.displayName = result.getDisplayName();
        this.orderIndex = result.getOrderIndex();
    }

    public int getResProvId() {
        return resProvId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setNewMaxAttemptChecked(int attempt) {
        // Keeps the largest value seen; calls with 2, 1 and 3 leave 3.
        if (attempt > maxAttempt) {
            maxAttempt = attempt;
        }
    }

    /**
     * The heading's content, as the print hashes read it.
     */
    @Override
    public String toString() {
        // maxAttempt changes over time, so this text is final only after all attempts are
        // registered; for example, "12:Long jump:2:3".
        return resProvId + ":" + displayName + ":" + orderIndex + ":" + maxAttempt;
    }

    @Override
    public int compareTo(DisciplineResultHeading other) {
        // Integer.compare avoids the overflow that a subtraction could give. Two headings with
        // equal order index and provider id compare as equal even when their names differ.
        int comp = Integer.compare(orderIndex, other.orderIndex);
        if (comp == 0) {
            comp = Integer.compare(resProvId, other.resProvId);
        }
        return comp;
    }
}
