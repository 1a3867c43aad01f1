/*
 * Disciplin is a persisted, XML-mappable discipline of a competition and age class. It holds the
 * attempt count, result type and format, heat and squad settings, four min/max constraints and its
 * custom id. As a result provider, getResultTable and isAllInputsComplete ask the persistence
 * provider for result mappers and discipline list entries, and match them by a participant key
 * made of an athlete or team plus a starter index. The aggregators it feeds are found through the
 * provider as well, both for cache invalidation and for isOutputSupported. getSoapType flattens
 * all of this, including the completeness check, into the SOAP discipline type.
 */
package de.daltalix.junior.persistence;

import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.ResultAssignmentType;
import de.daltalix.daltalix.junior.ResultTableType;
import de.daltalix.daltalix.junior.SquadAssignmentType;
import de.daltalix.exceptions.ApjRuntimeException;
import de.daltalix.exceptions.KnownExceptions;
import de.daltalix.junior.businessobjects.AggregatorInterface;
import de.daltalix.junior.businessobjects.ResultProvider;
import de.daltalix.junior.businessobjects.ResultTable;
import de.daltalix.junior.businessobjects.ResultTableRow;
import de.daltalix.junior.businessobjects.ResultUnit;
import de.daltalix.junior.exceptions.AggregatorTemplateNotFoundException;
import de.daltalix.junior.exceptions.InvalidParamsException;
import de.daltalix.junior.persistence.core.ApjDataBaseObjectWithCustomId;
import de.daltalix.junior.persistence.core.PersistenceException;
import de.daltalix.junior.persistence.core.PersistenceProviderImpl;
import de.daltalix.junior.persistence.jaxb.IDAdapter;
import de.daltalix.junior.tools.CharTool;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlID;
import jakarta.xml.bind.annotation.XmlIDREF;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.config.CacheIsolationType;

/**
 * A discipline of a competition, usually of one age class. Its participants stand in discipline
 * lists and get results per attempt. It is the bottom of the result evaluation: aggregators take
 * its result table as input.
 */
@Entity(name = "Disciplin")
@Cache(isolation = CacheIsolationType.ISOLATED)
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
public class Disciplin implements ResultProvider, ApjDataBaseObjectWithCustomId, ExternalCompetitionSystemMapable,
        Comparable<Disciplin> {

    /**
     * Stays 0 until a generated id is assigned; compareTo uses it as the last tie-breaker.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    @XmlAttribute
    @XmlID
    @XmlJavaTypeAdapter(IDAdapter.class)
    private Long id = 0L;

    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "COMP_ID")
    private Competition competition;

    @XmlIDREF
    @ManyToOne
    @JoinColumn(name = "AC_ID")
    private AgeClass ageClass;

    @Column(name = "NAME")
    private String name;

    /**
     * Read by getMaxAttempts, and used as the number of results per row in both the result table
     * and the SOAP table type.
     */
    @Column(name = "ATTEMPTS")
    private int attempts;

    @Column(name = "TEAM_RESULT")
    private boolean teamResult;

    /**
     * Defaults to distance. TIME makes lower values rank higher, both in the result unit and in
     * the SOAP table type.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "RESULT_TYPE")
    private Result.ResultType resultType = Result.ResultType.DISTANCE;

    @Column(name = "RESULT_FORMAT")
    private String resultFormat;

    @Enumerated(EnumType.STRING)
    @Column(name = "RESULT_ASSIGNMENT")
    private ResultAssignmentType resultAssignment;

    @Enumerated(EnumType.STRING)
    @Column(name = "SQUAD_ASSIGNMENT")
    private SquadAssignmentType squadAssignment;

    @Column(name = "MAX_PART_PER_HEAT")
    private Integer maxPartPerHeat;

    @Column(name = "SORT_INDEX")
    private Integer sortIndex;

    @Column(name = "PART_PER_STARTER")
    private Integer participantsPerStarter;

    /**
     * Assigned once in the constructor from the competition's counter and sent to SOAP as the
     * barcode; it stays null when no competition was given.
     */
    @Column(name = "CUSTOM_ID")
    private Integer customId;

    @Column(name = "EXT_CS_ID")
    private String extCSId;

    @Column(name = "PART_LOCKED")
    private boolean participantsLocked = false;

    /**
     * Declared as a Boolean, so a row without a value can load as null; getSoapType treats null as
     * false.
     */
    @Column(name = "CHANGED_SINCE_AUTO_DIST")
    private Boolean changedSinceAutoDistribution = false;

    /**
     * The four embedded constraints may load as null, so each getter below creates an empty one on
     * first use.
     */
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "maxValue", column = @Column(name = "ATTEMPTS_MAX")),
            @AttributeOverride(name = "minValue", column = @Column(name = "ATTEMPTS_MIN")),
    })
    private IntegerConstraints attemptConstraints;

    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "maxValue", column = @Column(name = "TEAM_PART_MAX")),
            @AttributeOverride(name = "minValue", column = @Column(name = "TEAM_PART_MIN")),
    })
    private IntegerConstraints teamPartConstraints;

    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "maxValue", column = @Column(name = "MALE_PART_MAX")),
            @AttributeOverride(name = "minValue", column = @Column(name = "MALE_PART_MIN")),
    })
    private IntegerConstraints maleParticipantsPerStarterConstraints;

    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "maxValue", column = @Column(name = "FEMALE_PART_MAX")),
            @AttributeOverride(name = "minValue", column = @Column(name = "FEMALE_PART_MIN")),
    })
    private IntegerConstraints femaleParticipantsPerStarterConstraints;

    /**
     * The squads whose teams take part in the discipline.
     */
    @XmlIDREF
    @ManyToMany
    @JoinTable(name = "DISC_SQUADS", joinColumns = @JoinColumn(name = "DISC_ID"), inverseJoinColumns = @JoinColumn(name = "SQUAD_ID"))
    private List<Squad> squads = new ArrayList<>();

    /**
     * Used only by the persistence layer
     */
    protected Disciplin() {
    }

    public Disciplin(String name, int attempts, boolean teamResult, Competition competition,
            ResultAssignmentType resultAssignment, AgeClass ageClass, SquadAssignmentType squadAssignment,
            Integer maxPartPerHeat) {
        // Goes through setName, so the constructor strips illegal characters as well.
        setName(name);
        this.attempts = attempts;
        this.teamResult = teamResult;
        this.competition = competition;
        this.resultAssignment = resultAssignment;
        this.ageClass = ageClass;
        this.squadAssignment = squadAssignment;
        this.maxPartPerHeat = maxPartPerHeat;
        // The competition must be assigned before this step, and without a competition the custom
        // id stays null. getClass() gives the runtime class, so a subclass counts under its own
        // simple name.
        if (competition != null) {
            customId = competition.generateNextCustomId(getClass());
        }
    }

    @Override
    public ID getId() {
        return new ID(id);
    }

    @Override
    public Integer getCustomId() {
        return customId;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The name is stored without illegal characters.
     */
    public void setName(String name) {
        this.name = CharTool.removeIllegalChars(name);
    }

    /**
     * The age class name and the discipline name, as lists show it.
     */
    public String getFullName() {
        // For example, age class "U10" and name "Long jump" give "U10 Long jump"; without an age
        // class only the name is returned.
        return ageClass == null ? name : ageClass.getName() + " " + name;
    }

    @Override
    public Competition getCompetition() {
        return competition;
    }

    public AgeClass getAgeClass() {
        return ageClass;
    }

    public void setAgeClass(AgeClass ageClass) {
        this.ageClass = ageClass;
    }

    public int getMaxAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public boolean isTeamResult() {
        return teamResult;
    }

    public void setIsTeamDisciplin(boolean teamResult) {
        this.teamResult = teamResult;
    }

    public Result.ResultType getResultType() {
        return resultType;
    }

    public void setResultType(Result.ResultType resultType) {
        this.resultType = resultType;
    }

    public void setResultFormat(String resultFormat) {
        this.resultFormat = resultFormat;
    }

    public void setSquadAssignment(SquadAssignmentType squadAssignment) {
        this.squadAssignment = squadAssignment;
    }

    public void setMaxPartPerHeat(Integer maxPartPerHeat) {
        this.maxPartPerHeat = maxPartPerHeat;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setParticipantsPerStarter(Integer participantsPerStarter) {
        this.participantsPerStarter = participantsPerStarter;
    }

    public boolean isParticipantsLocked() {
        return participantsLocked;
    }

    public void setParticipantsLocked(boolean participantsLocked) {
        this.participantsLocked = participantsLocked;
    }

    /**
     * Marks that the participants must be distributed to heats again.
     */
    public void setChangedSinceAutoDistribution() {
        changedSinceAutoDistribution = true;
    }

    /**
     * false marks the participants as distributed.
     */
    public void setChangedSinceAutoDistribution(boolean changed) {
        changedSinceAutoDistribution = changed;
    }

    public Boolean wasChangedSinceAutoDistribution() {
        return changedSinceAutoDistribution;
    }

    public List<Squad> getSquads() {
        return squads;
    }

    public IntegerConstraints getAttemptConstraints() {
        // Created on demand and kept in the field, so changes made to the returned object are made
        // on the entity itself.
        if (attemptConstraints == null) {
            attemptConstraints = new IntegerConstraints();
        }
        return attemptConstraints;
    }

    public IntegerConstraints getTeamPartConstraints() {
        if (teamPartConstraints == null) {
            teamPartConstraints = new IntegerConstraints();
        }
        return teamPartConstraints;
    }

    public IntegerConstraints getMaleParticipantsPerStarterConstraints() {
        if (maleParticipantsPerStarterConstraints == null) {
            maleParticipantsPerStarterConstraints = new IntegerConstraints();
        }
        return maleParticipantsPerStarterConstraints;
    }

    public IntegerConstraints getFemaleParticipantsPerStarterConstraints() {
        if (femaleParticipantsPerStarterConstraints == null) {
            femaleParticipantsPerStarterConstraints = new IntegerConstraints();
        }
        return femaleParticipantsPerStarterConstraints;
    }

    /**
     * No constraint may have a minimum above its maximum.
     */
    public void checkConstraints() throws PersistenceException {
        // Because the loop goes through the getters, a missing constraint is checked as an empty
        // one rather than as null.
        for (IntegerConstraints constraint : List.of(getAttemptConstraints(), getTeamPartConstraints(),
                getMaleParticipantsPerStarterConstraints(), getFemaleParticipantsPerStarterConstraints())) {
            // A bound left null is skipped, so only constraints with both bounds set can fail. For
            // example, min 4 and max 2 throws, naming this discipline.
            if (constraint.getMinValue() != null && constraint.getMaxValue() != null
                    && constraint.getMinValue() > constraint.getMaxValue()) {
                throw new PersistenceException(KnownExceptions.MIN_GT_MAX_TEAM_MEMBERS_P1, getName());
            }
        }
    }

    /**
     * Changes how results are assigned. Results already stored stay with their participants, but
     * the change needs the force flag when there are any.
     */
    public void reassignResults(ResultAssignmentType newAssignment, boolean forceReassignResults) throws PersistenceException {
        // A null or unchanged assignment returns at once, without querying any results.
        if (newAssignment == null || newAssignment.equals(resultAssignment)) {
            return;
        }
        // The force flag skips the database query; without it, any stored result for this
        // discipline stops the change.
        if (!forceReassignResults && !PersistenceProviderImpl.getInstance().getResults(this).isEmpty()) {
            throw new PersistenceException(KnownExceptions.RESULTS_ALREADY_ASSIGNED);
        }
        resultAssignment = newAssignment;
    }

    @Override
    public AggregatorInterface getOutputFormat() {
        // With no format the unit is null; the boolean tells the unit whether the result type is
        // TIME.
        ResultUnit unit = resultFormat == null ? null : new ResultUnit(resultFormat, Result.ResultType.TIME.equals(resultType));
        return new AggregatorInterface(teamResult, attempts, unit, resultType);
    }

    /**
     * One row per participant with results, in the order the results were stored; the results of
     * a row in attempt order.
     */
    @Override
    public ResultTable getResultTable() throws PersistenceException {
        // LinkedHashMap keeps the order in which each participant's first result mapper arrives,
        // and that order becomes the row order.
        Map<String, List<ResultMapper>> rowMappers = new LinkedHashMap<>();
        for (ResultMapper mapper : PersistenceProviderImpl.getInstance().getResultMappers(this)) {
            // Mappers are grouped by participant key, so all attempts of one athlete, or of one
            // team starter, land in one row.
            rowMappers.computeIfAbsent(participantKey(mapper.getAthlete(), mapper.getTeam(), mapper.getStarterIndex()),
                    k -> new ArrayList<>()).add(mapper);
        }
        List<ResultTableRow> rows = new ArrayList<>();
        for (List<ResultMapper> mappers : rowMappers.values()) {
            // Sorted by attempt, so results stored as attempt 2 and then attempt 1 appear in the
            // row as 1, 2.
            mappers.sort(Comparator.comparingInt(m -> m.getResult().getAttempt()));
            List<Result> results = new ArrayList<>();
            for (ResultMapper mapper : mappers) {
                results.add(mapper.getResult());
            }
            ResultTableRow row = new ResultTableRow(results);
            // Every group holds at least one mapper, so its first one supplies the row's athlete,
            // team and starter index.
            ResultMapper first = mappers.get(0);
            if (first.getAthlete() != null) {
                row.setAssociatedAthleteId(first.getAthlete().getId());
                // An athlete row also carries the id of the athlete's team, if the athlete has
                // one.
                if (first.getAthlete().getTeam() != null) {
                    row.addAssociatedTeamIds(List.of(first.getAthlete().getTeam().getId()));
                }
            } else if (first.getTeam() != null) {
                row.addAssociatedTeamIds(List.of(first.getTeam().getId()));
            }
            row.setSubTeamIndex(first.getStarterIndex());
            rows.add(row);
        }
        // The last argument is true only when every starter in the discipline lists has at least
        // one result; rows for participants who are not in the lists do not affect it. For
        // example, lists holding one athlete and one team, with results only for the athlete, give
        // false.
        return new ResultTable(attempts, teamResult, getOutputFormat(), rows, rowMappers.keySet().containsAll(getStarterKeys()));
    }

    /**
     * True when every participant in the discipline lists has a result.
     */
    public boolean isAllInputsComplete() throws PersistenceException {
        Set<String> withResults = new HashSet<>();
        for (ResultMapper mapper : PersistenceProviderImpl.getInstance().getResultMappers(this)) {
            withResults.add(participantKey(mapper.getAthlete(), mapper.getTeam(), mapper.getStarterIndex()));
        }
        // Uses the same key scheme as getResultTable. When the lists hold no starters, the
        // containsAll check passes and this returns true even with no results.
        return withResults.containsAll(getStarterKeys());
    }

    private Set<String> getStarterKeys() throws PersistenceException {
        Set<String> keys = new HashSet<>();
        for (DiscListMapper mapper : PersistenceProviderImpl.getInstance().getDiscListMappers(this)) {
            keys.add(participantKey(mapper.getAthlete(), mapper.getTeam(), mapper.getStarterIndex()));
        }
        return keys;
    }

    private static String participantKey(Athlete athlete, Team team, Integer starterIndex) {
        // An athlete takes precedence over a team. The key is a letter, the string form of the ID,
        // a colon and the starter index; a missing team or index appears as null in the string.
        return (athlete != null ? "A" + athlete.getId() : "T" + (team == null ? null : team.getId())) + ":" + starterIndex;
    }

    @Override
    public void invalidateInputTableFormatCacheTree() throws PersistenceException {
        // Each aggregator fed directly by this discipline passes the invalidation on through its
        // own tree.
        for (ResultAggregator output : getBottomLevelAggregators()) {
            output.invalidateInputTableFormatCacheTree();
        }
    }

    /**
     * The aggregators that take this discipline as a direct input.
     */
    public Set<ResultAggregator> getBottomLevelAggregators() throws PersistenceException {
        return PersistenceProviderImpl.getInstance().getConnectedResAggOutputs(this);
    }

    /**
     * Whether every aggregator fed by this discipline accepts its input with the discipline's
     * current setup.
     */
    public boolean isOutputSupported() throws PersistenceException, AggregatorTemplateNotFoundException, InvalidParamsException {
        for (ResultAggregator output : getBottomLevelAggregators()) {
            // Stops at the first aggregator whose template rejects its current input format; with
            // no aggregators the result is true.
            if (!output.getTemplateAggregator().isInputSupported(output.getInputTableFormat())) {
                return false;
            }
        }
        return true;
    }

    public DisciplineType getSoapType() {
        DisciplineType result = new DisciplineType();
        result.setDisciplineId(getId().getSoapId());
        result.setName(name);
        result.setFullName(getFullName());
        result.setResultAssignment(resultAssignment);
        ResultTableType tableType = new ResultTableType();
        tableType.setResultsPerRow(attempts);
        tableType.setTeam(teamResult);
        tableType.setLowerValuesAreHigherRanked(Result.ResultType.TIME.equals(resultType));
        tableType.setResultUnitPattern(resultFormat);
        // isAllInputsComplete queries the database, and its checked exception is wrapped so that
        // getSoapType stays unchecked.
        try {
            tableType.setAllInputsComplete(isAllInputsComplete());
        } catch (PersistenceException e) {
            throw new ApjRuntimeException(e);
        }
        result.setResultTableType(tableType);
        // The age class id is null when the discipline has no age class.
        result.setAgeClassId(ageClass == null ? null : ageClass.getId().getSoapId());
        result.setSquadAssignment(squadAssignment);
        result.setMaxParticipantsPerHeat(maxPartPerHeat);
        result.setResultPerRowConstraint(getAttemptConstraints().getSoapType());
        result.setTeamParticipantsConstraints(getTeamPartConstraints().getSoapType());
        result.setMaleParticipantsConstraints(getMaleParticipantsPerStarterConstraints().getSoapType());
        result.setFemaleParticipantsConstraints(getFemaleParticipantsPerStarterConstraints().getSoapType());
        result.setExternalCompetitionSystemId(extCSId);
        result.setAgeClassSortIndex(sortIndex);
        result.setParticipantsPerStarter(participantsPerStarter);
        result.setParticipantsLocked(participantsLocked);
        // Maps a null flag to false.
        result.setChangedSinceAutoDistribution(Boolean.TRUE.equals(changedSinceAutoDistribution));
        result.setBarcode(customId);
        return result;
    }

    @Override
    public String getExternalCompetitionSystemId() {
        return extCSId;
    }

    @Override
    public void setExternalCompetitionSystemId(String id) {
        extCSId = id;
    }

    /**
     * Disciplines are the same when competition, age class and name are.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Disciplin) {
            Disciplin other = (Disciplin) obj;
            // Relies on Competition.equals, which compares name and date, so same-named
            // disciplines in different competitions stay distinct.
            return Objects.equals(competition, other.competition) && Objects.equals(ageClass, other.ageClass)
                    && Objects.equals(name, other.name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Only the name is hashed, which fits equals because equal disciplines always share a
        // name.
        return Objects.hashCode(name);
    }

    /**
     * By age class name (disciplines without age class first), sort index within the age class
     * (unset last), name and id.
     */
    @Override
    public int compareTo(Disciplin other) {
        // For example, a discipline without an age class sorts before one of age class "U10".
        // Within one age class, sort index 1 comes before 2, and both come before an unset index.
        return Comparator.comparing((Disciplin d) -> d.ageClass == null ? null : d.ageClass.getName(),
                        Comparator.nullsFirst(Comparator.<String>naturalOrder()))
                .thenComparing(d -> d.sortIndex, Comparator.nullsLast(Comparator.<Integer>naturalOrder()))
                .thenComparing(d -> d.name, Comparator.nullsFirst(Comparator.<String>naturalOrder()))
                .thenComparing(d -> d.id)
                .compare(this, other);
    }
}
