/*
 * Collects the warnings for one team's discipline participations. validate first checks the team
 * size against the age class. It then gathers the participations: the persisted discipline list
 * entries of the team and of its athletes, plus unpersisted entries built from registrations that
 * no entry holds yet. Next it limits the number of distinct disciplines per athlete and runs
 * checkGroup for each discipline group or lone discipline of the age class. Every check appends to
 * the shared warnings list through add, so one instance serves one validation run.
 */
package de.daltalix.junior.dataretrieval;

import de.daltalix.daltalix.junior.AssignmentWarningType;
import de.daltalix.daltalix.junior.AssignmentWarningTypeType;
import de.daltalix.daltalix.junior.DisciplineGroupType;
import de.daltalix.junior.disciplinsetup.DisciplinSetupServiceSkeleton;
import de.daltalix.junior.persistence.AgeClass;
import de.daltalix.junior.persistence.Athlete;
import de.daltalix.junior.persistence.DiscListMapper;
import de.daltalix.junior.persistence.DiscListTeamMapper;
import de.daltalix.junior.persistence.Disciplin;
import de.daltalix.junior.persistence.DisciplinList;
import de.daltalix.junior.persistence.DisciplineGroup;
import de.daltalix.junior.persistence.Gender;
import de.daltalix.junior.persistence.IntegerConstraints;
import de.daltalix.junior.persistence.Registration;
import de.daltalix.junior.persistence.Team;
import de.daltalix.junior.persistence.core.PersistenceException;
import de.daltalix.junior.persistence.core.PersistenceProviderImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

/**
 * The warnings on the discipline participations of one team (its discipline list entries, and
 * its registrations that no entry holds yet as the entries the distribution makes), from the
 * constraints of its age class, discipline groups and disciplines. A discipline outside any group
 * stands as a group of its own with the discipline's constraints; for a team discipline these
 * limit only the number of starters, its gender constraints count the athletes of each starter.
 */
class TeamParticipationValidator {

    /**
     * A discipline group, or a discipline outside any group.
     */
    private static class Group {

        /**
         * Exactly one of group and discipline is set. getGroups builds a Group either from a group
         * with a null discipline or from a lone discipline with a null group, and every getter
         * branches on group != null.
         */
        private final DisciplineGroup group;
        private final Disciplin discipline;
        /**
         * Built lazily by getSoapType and then kept, so all warnings of one group share one
         * DisciplineGroupType instance.
         */
        private DisciplineGroupType soapType;

        Group(DisciplineGroup group, Disciplin discipline) {
            this.group = group;
            this.discipline = discipline;
        }

        Collection<Disciplin> getDisciplines() {
            // A lone discipline counts as a group holding only itself, so the contains test in
            // checkGroup matches only that discipline's entries.
            return group != null ? group.getDisciplines() : List.of(discipline);
        }

        IntegerConstraints getStarterConstraints() {
            return group != null ? group.getTeamPartConstraints() : discipline.getTeamPartConstraints();
        }

        IntegerConstraints getMaleConstraints() {
            if (group != null) {
                return group.getMaleParticipantsConstraints();
            }
            // For a lone team discipline this returns null, so check skips the group-level gender
            // count. The per-starter gender constraints are checked for each team entry in
            // checkGroup instead.
            return discipline.isTeamResult() ? null : discipline.getMaleParticipantsPerStarterConstraints();
        }

        IntegerConstraints getFemaleConstraints() {
            if (group != null) {
                return group.getFemaleParticipantsConstraints();
            }
            return discipline.isTeamResult() ? null : discipline.getFemaleParticipantsPerStarterConstraints();
        }

        boolean isStartRecommended() {
            // A lone discipline never recommends a start, so
            // DISCIPLINEGROUP_NOT_REGISTERED_STARTER only arises for real groups.
            return group != null && group.isStartRecommended();
        }

        /**
         * A lone discipline is given as a group with the discipline's ID.
         */
        DisciplineGroupType getSoapType() throws PersistenceException {
            if (soapType == null) {
                if (group != null) {
                    soapType = group.getSoapType();
                } else {
                    soapType = new DisciplineGroupType();
                    soapType.setDisciplineGroupId(discipline.getId().getSoapId());
                    soapType.setStartRecommended(false);
                    soapType.setTeamParticipantsConstraints(getStarterConstraints().getSoapType());
                    // For a team discipline only the starter constraints go in, and the gender
                    // constraints stay unset. This matches the nulls that getMaleConstraints and
                    // getFemaleConstraints return for it.
                    if (!discipline.isTeamResult()) {
                        soapType.setMaleParticipantsConstraints(getMaleConstraints().getSoapType());
                        soapType.setFemaleParticipantsConstraints(getFemaleConstraints().getSoapType());
                    }
                    soapType.getDisciplines().add(discipline.getSoapType());
                }
            }
            return soapType;
        }
    }

    private final Team team;
    /**
     * Read once from the age class and stamped on every warning by add.
     */
    private final boolean allRegAgeClass;
    /**
     * Filled by every check in the order the checks run; validate returns this list itself.
     */
    private final List<AssignmentWarningType> warnings = new ArrayList<>();

    TeamParticipationValidator(Team team) {
        this.team = team;
        this.allRegAgeClass = team.getAgeClass().isAllRegisteredMode();
    }

    /**
     * A team without any starter gets only NO_STARTERS beside its team size warnings.
     */
    List<AssignmentWarningType> validate() throws PersistenceException {
        PersistenceProviderImpl ppi = PersistenceProviderImpl.getInstance();
        AgeClass ageClass = team.getAgeClass();
        // The team size checks look only at the minimum. They run before the early return, so they
        // appear even when the team has no starters.
        Set<Athlete> athletes = ppi.getAthletesOfTeam(team);
        checkMin(athletes.size(), ageClass.getTeamPartConstraints(), AssignmentWarningTypeType.NO_OF_PARTICIPANTS_UNDERSHOOT);
        checkMin(count(athletes, Gender.MALE), ageClass.getMaleParticipantConstraints(), AssignmentWarningTypeType.MALE_PARTICIPANTS_UNDERSHOOT);
        checkMin(count(athletes, Gender.FEMALE), ageClass.getFemaleParticipantConstraints(), AssignmentWarningTypeType.FEMALE_PARTICIPANTS_UNDERSHOOT);

        // Starts from the team's own entries, adds each athlete's entries, then adds the
        // registrations not yet listed. The list is copied because it is extended.
        List<DiscListMapper> entries = new ArrayList<>(ppi.getDisciplinList(team, Optional.empty()));
        for (Athlete athlete : athletes) {
            entries.addAll(ppi.getDisciplinList(athlete, Optional.empty()));
        }
        entries.addAll(getUnlistedRegistrations(entries, athletes));
        if (entries.isEmpty()) {
            add(AssignmentWarningTypeType.NO_STARTERS, null, null, null);
            return warnings;
        }

        // Counts distinct disciplines per athlete over all entries, including team entries through
        // their assigned athletes. The set counts a discipline entered twice only once. Example:
        // with a maximum of 3, an athlete in four disciplines gets one warning that names the
        // athlete and no group.
        Integer maxDisciplines = ageClass.getMaxDisciplinesPerParticipant();
        if (maxDisciplines != null) {
            Map<Athlete, Set<Disciplin>> disciplinesOfAthlete = new LinkedHashMap<>();
            for (DiscListMapper entry : entries) {
                for (Athlete athlete : getAthletes(entry)) {
                    disciplinesOfAthlete.computeIfAbsent(athlete, a -> new HashSet<>()).add(entry.getDisciplineList().getDisciplin());
                }
            }
            for (Map.Entry<Athlete, Set<Disciplin>> athleteDisciplines : disciplinesOfAthlete.entrySet()) {
                if (athleteDisciplines.getValue().size() > maxDisciplines) {
                    add(AssignmentWarningTypeType.STARTER_PER_DISCIPLINEGROUP_LIMIT_EXCEED, athleteDisciplines.getKey(), null, null);
                }
            }
        }

        // Each group is checked over the same entries, so one entry can add warnings in several
        // groups.
        for (Group group : getGroups(ageClass)) {
            checkGroup(group, entries, athletes);
        }
        return warnings;
    }

    /**
     * The registrations of the team's athletes (in a team discipline those for this team) that no
     * entry holds, as the entries that DisciplinSetupServiceSkeleton.distribute makes of them: one
     * for an athlete, one for a team starter with its registered athletes. They are not persisted.
     */
    private List<DiscListMapper> getUnlistedRegistrations(List<DiscListMapper> entries, Set<Athlete> athletes) throws PersistenceException {
        Set<String> listed = new HashSet<>();
        for (DiscListMapper entry : entries) {
            // Keys are prefixed with the discipline ID, so the same athlete or starter in two
            // disciplines gives two different keys.
            listed.add(entry.getDisciplineList().getDisciplin().getId() + DisciplinSetupServiceSkeleton.getKey(entry.getAthlete(), entry.getTeam(),
                    entry.getStarterIndex()));
        }
        Map<String, DiscListMapper> unlisted = new LinkedHashMap<>();
        for (Athlete athlete : athletes) {
            for (Registration registration : PersistenceProviderImpl.getInstance().getRegistrations(athlete)) {
                Disciplin disc = registration.getDisciplin();
                String key = disc.getId() + DisciplinSetupServiceSkeleton.getKey(registration);
                // Skips registrations that an entry already covers, and team-discipline
                // registrations made for a different team.
                if (listed.contains(key) || (disc.isTeamResult() && !team.equals(registration.getTeam()))) {
                    continue;
                }
                // One entry per key. In a team discipline, athletes registered for the same
                // starter index share one DiscListTeamMapper, and each athlete is added to its
                // athletes. In an athlete discipline each athlete gets its own entry.
                DiscListMapper entry = unlisted.computeIfAbsent(key, k -> disc.isTeamResult()
                        ? new DiscListTeamMapper(new DisciplinList(disc), team, registration.getStarterIndex(), List.of())
                        : new DiscListMapper(new DisciplinList(disc), athlete, null));
                if (entry instanceof DiscListTeamMapper) {
                    ((DiscListTeamMapper) entry).getAssignedAthletes().add(athlete);
                }
            }
        }
        return new ArrayList<>(unlisted.values());
    }

    private static List<Group> getGroups(AgeClass ageClass) throws PersistenceException {
        PersistenceProviderImpl ppi = PersistenceProviderImpl.getInstance();
        List<Disciplin> disciplines = new ArrayList<>(ppi.getDisciplinsForAgeClass(ageClass));
        // Sorting the disciplines fixes the order of the groups, and so of the warnings: each
        // group appears at its first discipline in that order.
        Collections.sort(disciplines);
        List<Group> result = new ArrayList<>();
        Set<DisciplineGroup> groups = new HashSet<>();
        for (Disciplin disc : disciplines) {
            List<DisciplineGroup> groupsOfDiscipline = ppi.getGroupsForDisciplin(disc);
            if (groupsOfDiscipline.isEmpty()) {
                result.add(new Group(null, disc));
            }
            for (DisciplineGroup group : groupsOfDiscipline) {
                // The set keeps a group that holds several of the age class's disciplines from
                // being checked more than once.
                if (groups.add(group)) {
                    result.add(new Group(group, null));
                }
            }
        }
        return result;
    }

    /**
     * Starters are the athletes starting alone and the team entries; an athlete starting more than
     * once in the group, and with a recommended start one not starting in it, is named. Team entries
     * of a discipline are numbered from 1, a number left out is a skipped relay.
     */
    private void checkGroup(Group group, List<DiscListMapper> entries, Set<Athlete> athletes) throws PersistenceException {
        // singleStarters is a set, so an athlete entered twice in the group counts once as a
        // starter, while starts still counts both entries.
        Set<Athlete> singleStarters = new LinkedHashSet<>();
        int teamStarters = 0;
        Map<Athlete, Integer> starts = new LinkedHashMap<>();
        Map<Disciplin, TreeSet<Integer>> starterIndexes = new LinkedHashMap<>();
        for (DiscListMapper entry : entries) {
            Disciplin disc = entry.getDisciplineList().getDisciplin();
            if (!group.getDisciplines().contains(disc)) {
                continue;
            }
            List<Athlete> starterAthletes = getAthletes(entry);
            for (Athlete athlete : starterAthletes) {
                // starts counts every entry, alone or in a team. An athlete who starts alone and
                // also in a relay of the same group counts 2 and is named as multiply registered.
                starts.merge(athlete, 1, Integer::sum);
            }
            if (entry.getAthlete() != null) {
                singleStarters.add(entry.getAthlete());
            } else {
                teamStarters++;
                // A team entry with a null starter index still counts as a starter but takes no
                // part in the relay gap check.
                Integer index = entry.getStarterIndex();
                if (index != null) {
                    starterIndexes.computeIfAbsent(disc, d -> new TreeSet<>()).add(index);
                }
                // Each team entry is checked against its discipline's per-starter gender
                // constraints, and the warning carries the entry's starter index.
                check(count(starterAthletes, Gender.MALE), disc.getMaleParticipantsPerStarterConstraints(),
                        AssignmentWarningTypeType.MALE_STARTER_PER_DISCIPLINEGROUP_UNDERSHOOT,
                        AssignmentWarningTypeType.MALE_STARTER_PER_DISCIPLINEGROUP_LIMIT_EXCEED, group, index);
                check(count(starterAthletes, Gender.FEMALE), disc.getFemaleParticipantsPerStarterConstraints(),
                        AssignmentWarningTypeType.FEMALE_STARTER_PER_DISCIPLINEGROUP_UNDERSHOOT,
                        AssignmentWarningTypeType.FEMALE_STARTER_PER_DISCIPLINEGROUP_LIMIT_EXCEED, group, index);
            }
        }
        // The starter count is the single athletes plus the team entries. The group's gender
        // limits then count only single starters, because team entries were already checked per
        // starter above.
        check(singleStarters.size() + teamStarters, group.getStarterConstraints(), AssignmentWarningTypeType.STARTER_PER_DISCIPLINEGROUP_UNDERSHOOT,
                AssignmentWarningTypeType.STARTER_PER_DISCIPLINEGROUP_LIMIT_EXCEED, group, null);
        check(count(singleStarters, Gender.MALE), group.getMaleConstraints(), AssignmentWarningTypeType.MALE_STARTER_PER_DISCIPLINEGROUP_UNDERSHOOT,
                AssignmentWarningTypeType.MALE_STARTER_PER_DISCIPLINEGROUP_LIMIT_EXCEED, group, null);
        check(count(singleStarters, Gender.FEMALE), group.getFemaleConstraints(), AssignmentWarningTypeType.FEMALE_STARTER_PER_DISCIPLINEGROUP_UNDERSHOOT,
                AssignmentWarningTypeType.FEMALE_STARTER_PER_DISCIPLINEGROUP_LIMIT_EXCEED, group, null);
        for (Map.Entry<Athlete, Integer> athleteStarts : starts.entrySet()) {
            if (athleteStarts.getValue() > 1) {
                add(AssignmentWarningTypeType.DISCIPLINEGROUP_MULTI_REGISTERED_STARTER, athleteStarts.getKey(), group, null);
            }
        }
        if (group.isStartRecommended()) {
            for (Athlete athlete : athletes) {
                if (!starts.containsKey(athlete)) {
                    add(AssignmentWarningTypeType.DISCIPLINEGROUP_NOT_REGISTERED_STARTER, athlete, group, null);
                }
            }
        }
        // Gaps are looked for only below the highest index of each discipline. Example: indexes
        // {1, 3} give one SKIPPED_RELAY for 2, and {2} gives one for 1.
        for (TreeSet<Integer> indexes : starterIndexes.values()) {
            for (int index = 1; index < indexes.last(); index++) {
                if (!indexes.contains(index)) {
                    add(AssignmentWarningTypeType.SKIPPED_RELAY, null, group, index);
                }
            }
        }
    }

    /**
     * The athlete of an entry, or the athletes starting for a team entry.
     */
    private static List<Athlete> getAthletes(DiscListMapper entry) {
        // An athlete entry wins over its team. An entry with neither an athlete nor team athletes
        // yields no athletes and counts towards no gender.
        if (entry.getAthlete() != null) {
            return List.of(entry.getAthlete());
        }
        if (entry instanceof DiscListTeamMapper) {
            return ((DiscListTeamMapper) entry).getAssignedAthletes();
        }
        return List.of();
    }

    private static int count(Collection<Athlete> athletes, Gender gender) {
        // Compared with gender.equals, so an athlete without a gender is counted for neither
        // gender.
        return (int) athletes.stream().filter(athlete -> gender.equals(athlete.getGender())).count();
    }

    /**
     * Unlike check, the constraints must not be null here, and no maximum is checked.
     */
    private void checkMin(int value, IntegerConstraints constraints, AssignmentWarningTypeType undershoot) throws PersistenceException {
        if (constraints.getMinValue() != null && value < constraints.getMinValue()) {
            add(undershoot, null, null, null);
        }
    }

    /**
     * Null constraints or bounds do not limit.
     */
    private void check(int value, IntegerConstraints constraints, AssignmentWarningTypeType undershoot, AssignmentWarningTypeType limitExceed,
            Group group, Integer subTeamIndex) throws PersistenceException {
        // Gives at most one warning per call: a value below the minimum never also reports the
        // maximum. Example with min 2 and max 4: 1 gives undershoot, 5 gives limit exceed, 3 gives
        // nothing.
        if (constraints == null) {
            return;
        }
        if (constraints.getMinValue() != null && value < constraints.getMinValue()) {
            add(undershoot, null, group, subTeamIndex);
        } else if (constraints.getMaxValue() != null && value > constraints.getMaxValue()) {
            add(limitExceed, null, group, subTeamIndex);
        }
    }

    private void add(AssignmentWarningTypeType type, Athlete athlete, Group group, Integer subTeamIndex) throws PersistenceException {
        AssignmentWarningType warning = new AssignmentWarningType();
        warning.setWarningType(type);
        if (athlete != null) {
            warning.setAthlete(DataRetrievalServiceSkeleton.getSoapType(athlete, true));
        }
        if (group != null) {
            warning.setDisciplineGroup(group.getSoapType());
        }
        // Set on every warning. The team-wide and group-wide checks pass null here; only
        // per-starter and relay warnings carry an index.
        warning.setSubTeamIndex(DataRetrievalServiceSkeleton.toBigInteger(subTeamIndex));
        warning.setAllRegAgeClass(allRegAgeClass);
        warnings.add(warning);
    }
}
