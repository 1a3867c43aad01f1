/*
 * Holds the three ids of a lane replacement, each set separately. All start null and nothing ties
 * them together, so any combination can arrive, including all three null.
 */
package de.daltalix.webclient.rest.services.classes;

/**
 * Request body for replacing the athlete of a lane: the discipline the lane's athlete leaves
 * (null for none), the discipline and athlete that take the lane (null for none).
 */
public class RegistrationReplacementData {
    /**
     * Each of the three is an Integer, not an int, so an unset field reads as null rather than 0.
     */
    private Integer oldDisciplineId;
    private Integer newDisciplineId;
    private Integer newParticipantId;

    public Integer getOldDisciplineId() {
        return oldDisciplineId;
    }

    public void setOldDisciplineId(Integer oldDisciplineId) {
        this.oldDisciplineId = oldDisciplineId;
    }

    public Integer getNewDisciplineId() {
        return newDisciplineId;
    }

    public void setNewDisciplineId(Integer newDisciplineId) {
        this.newDisciplineId = newDisciplineId;
    }

    public Integer getNewParticipantId() {
        return newParticipantId;
    }

    public void setNewParticipantId(Integer newParticipantId) {
        this.newParticipantId = newParticipantId;
    }
}
