/*
 * Manages the heats and positions of discipline participants through web service operations.
 * Single-participant operations resolve, in order, the discipline, the participant (team or
 * athlete, by the discipline's kind), its starter index and its discipline list entry. Each step
 * uses a helper that throws a KnownExceptions code when something is missing.
 * autoDistributeDisciplineList groups schedule items by discipline and hands each discipline to
 * distribute. distribute turns registrations into entries, orders the starters, splits them into
 * heats and links the heats to places. getKey ties entries and registrations together, both here
 * and in the team participation validator.
 */
package de.daltalix.junior.disciplinsetup;

import de.daltalix.daltalix.junior.DisciplinSetupPortType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.LockType;
import de.daltalix.daltalix.junior.PosAssignmentsType;
import de.daltalix.daltalix.junior.SquadAssignmentType;
import de.daltalix.daltalix.junior.StarterInformationType;
import de.daltalix.exceptions.ApjRuntimeException;
import de.daltalix.exceptions.KnownExceptions;
import de.daltalix.junior.businessobjects.AbstractAthlete;
import de.daltalix.junior.persistence.Athlete;
import de.daltalix.junior.persistence.DiscListMapper;
import de.daltalix.junior.persistence.DiscListTeamMapper;
import de.daltalix.junior.persistence.Disciplin;
import de.daltalix.junior.persistence.DisciplinList;
import de.daltalix.junior.persistence.DisciplinePlace;
import de.daltalix.junior.persistence.DisciplinePlaceDisciplineMapper;
import de.daltalix.junior.persistence.ID;
import de.daltalix.junior.persistence.ParticipantsSettings;
import de.daltalix.junior.persistence.Registration;
import de.daltalix.junior.persistence.Squad;
import de.daltalix.junior.persistence.SquadScheduleItem;
import de.daltalix.junior.persistence.Team;
import de.daltalix.junior.persistence.core.PersistenceException;
import de.daltalix.junior.persistence.core.PersistenceProviderImpl;
import de.daltalix.junior.tools.BigIntegerTool;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Puts the participants of a discipline into heats and positions (its discipline lists). Every
 * operation follows the frame of the competition management skeleton: it begins a transaction,
 * which joins the client transaction of the calling thread when one is open, looks entities up by
 * ID and throws a KnownExceptions code when one is missing, makes its changes and commits; on any
 * exception it rolls back and rethrows the error wrapped in ApjRuntimeException. The participant
 * of a team discipline is a team starter (team and sub-team index), otherwise an athlete.
 */
public class DisciplinSetupServiceSkeleton implements DisciplinSetupPortType {

    /**
     * Heat 0 takes the participant out of the discipline together with its results there, which
     * needs forceRemoveResults when there are any, and its registrations for it, so that no
     * distribution brings it back. A participant new to the discipline, or one
     * moved from another heat, goes to the end of the heat.
     */
    @Override
    public void assignAthleteToHeat(int athleteOrTeamID, BigInteger subTeamIndex, int disciplinID, int heatNo, Boolean forceRemoveResults)
            throws ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            Disciplin disc = getDisciplin(disciplinID);
            // A team ID is expected in a team discipline and an athlete ID otherwise. A
            // subTeamIndex sent for an athlete is dropped by getStarterIndex.
            AbstractAthlete participant = getParticipant(disc, athleteOrTeamID);
            Integer starterIndex = getStarterIndex(participant, subTeamIndex);
            DiscListMapper entry = getEntry(participant, starterIndex, disc);
            // Registrations are removed even when the participant had no entry, so a later
            // distribute cannot build one from them again.
            if (heatNo == 0) {
                if (entry != null) {
                    // Results are handled before the entry is removed, so a refusal there leaves
                    // the entry in place after the rollback.
                    ParticipantAssignmentHelper.removeAssignedResults$(participant, starterIndex, disc, Boolean.TRUE.equals(forceRemoveResults));
                    PersistenceProviderImpl.getInstance().removeDisciplinList(entry);
                    disc.setChangedSinceAutoDistribution();
                }
                // Built the same way as getKey(Registration), so it matches this participant's
                // registrations: an athlete with a null index, or a team with its starter index.
                String key = getKey(participant instanceof Athlete ? (Athlete) participant : null,
                        participant instanceof Team ? (Team) participant : null, starterIndex);
                for (Registration registration : PersistenceProviderImpl.getInstance().getRegistrations(disc)) {
                    if (key.equals(getKey(registration))) {
                        PersistenceProviderImpl.getInstance().removeObject(registration);
                    }
                }
            } else if (entry == null) {
                // getNextPosition runs before this list exists, so the new list is not counted in
                // it. The list is persisted before the mapper that points to it.
                DisciplinList list = new DisciplinList(disc);
                list.setHeat(heatNo);
                list.setPosition(getNextPosition(disc, heatNo));
                PersistenceProviderImpl.getInstance().persistObject(list);
                createMapper(list, participant, starterIndex);
                disc.setChangedSinceAutoDistribution();
            } else if (!Objects.equals(entry.getDisciplineList().getHeat(), heatNo)) {
                entry.getDisciplineList().setPosition(getNextPosition(disc, heatNo));
                entry.getDisciplineList().setHeat(heatNo);
            }
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new ApjRuntimeException(e);
        }
    }

    /**
     * Distributes the disciplines of the schedule items (see distribute) and marks them as
     * distributed.
     */
    @Override
    public void autoDistributeDisciplineList(List<Integer> scheduleItemIDs, boolean selectAllSquadsOfDiscipline) throws ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            // Maps each discipline to the items that place it, each item once, in order of first
            // appearance. An item with two places for one discipline is therefore passed only
            // once.
            Map<Disciplin, List<SquadScheduleItem>> disciplineItems = new LinkedHashMap<>();
            for (Integer itemId : scheduleItemIDs) {
                SquadScheduleItem item = PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(itemId), SquadScheduleItem.class,
                        KnownExceptions.SCHEDULE_ITEM_NOT_FOUND);
                for (DisciplinePlaceDisciplineMapper place : item.getDisciplinePlace()) {
                    List<SquadScheduleItem> items = disciplineItems.computeIfAbsent(place.getDiscipline(), d -> new ArrayList<>());
                    if (!items.contains(item)) {
                        items.add(item);
                    }
                }
            }
            for (Map.Entry<Disciplin, List<SquadScheduleItem>> discItems : disciplineItems.entrySet()) {
                // All disciplines are distributed in one transaction, so one failure leaves every
                // discipline unchanged.
                distribute(discItems.getKey(), discItems.getValue(), selectAllSquadsOfDiscipline);
            }
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new ApjRuntimeException(e);
        }
    }

    @Override
    public void setChangedSinceAutodistribution(List<Integer> disciplinIDs, boolean changedSinceAutodistribution) throws ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            // An unknown ID aborts the whole call, including the IDs already set.
            for (Integer disciplinID : disciplinIDs) {
                getDisciplin(disciplinID).setChangedSinceAutoDistribution(changedSinceAutodistribution);
            }
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new ApjRuntimeException(e);
        }
    }

    /**
     * Sets the athletes that start for a team starter of the discipline. Athlete starters carry no
     * further information.
     */
    @Override
    public void setParticipantInformation(int disciplinID, List<StarterInformationType> starterInformation) throws ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            Disciplin disc = getDisciplin(disciplinID);
            for (StarterInformationType starter : starterInformation) {
                AbstractAthlete participant = getParticipant(disc, starter.getAthleteOrTeamId());
                DiscListMapper entry = getEntryChecked(participant, getStarterIndex(participant, starter.getSubTeamIndex()), disc);
                // Athlete entries must exist but are left unchanged.
                if (entry instanceof DiscListTeamMapper) {
                    List<Athlete> athletes = new ArrayList<>();
                    // The athlete list is replaced, not merged, and an empty list leaves the
                    // starter without athletes. An unknown athlete ID throws before the list is
                    // set.
                    for (Integer athleteId : starter.getAthleteIdsOfStarter()) {
                        athletes.add(getAthlete(athleteId));
                    }
                    ((DiscListTeamMapper) entry).setAssignedAthletes(athletes);
                }
            }
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new ApjRuntimeException(e);
        }
    }

    @Override
    public void setParticipantListLock(int disciplinID, LockType participantListLock) throws ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            // Any value other than LOCKED, null included, unlocks the list.
            getDisciplin(disciplinID).setParticipantsLocked(LockType.LOCKED.equals(participantListLock));
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new ApjRuntimeException(e);
        }
    }

    /**
     * Moves participants of the discipline to a position (counted from 1) of their heat. A
     * participant already there swaps positions with the one moved.
     */
    @Override
    public void setPosition(int disciplinID, List<PosAssignmentsType> posAssignments, Boolean forceRemoveResults) throws ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            Disciplin disc = getDisciplin(disciplinID);
            // Loaded once. Positions are read from these same objects during the loop, so later
            // assignments see the swaps made by earlier ones.
            Collection<DisciplinList> lists = PersistenceProviderImpl.getInstance().getDisciplinList(disc);
            for (PosAssignmentsType assignment : posAssignments) {
                AbstractAthlete participant = getParticipant(disc, assignment.getAthleteOrTeamID());
                DisciplinList list = getEntryChecked(participant, getStarterIndex(participant, assignment.getSubTeamIndex()), disc).getDisciplineList();
                for (DisciplinList other : lists) {
                    // Only a list in the same heat at the target position is moved, and it takes
                    // the moved list's old position before that value is overwritten. Example:
                    // with A at 2 and B at 4 in one heat, moving A to 4 gives B 2 and A 4. If
                    // nobody holds the target, the entry simply moves there.
                    if (other != list && Objects.equals(other.getHeat(), list.getHeat())
                            && Objects.equals(other.getPosition(), assignment.getPositionIndex())) {
                        other.setPosition(list.getPosition());
                    }
                }
                list.setPosition(assignment.getPositionIndex());
            }
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new ApjRuntimeException(e);
        }
    }

    /**
     * The participants of the heat keep their positions in the new heat; places that run the heat
     * run it under its new number.
     */
    @Override
    public void shiftHeat(int disciplinID, BigInteger heatNo, BigInteger newHeatNo) throws ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            Disciplin disc = getDisciplin(disciplinID);
            // intValue keeps only the low 32 bits of a larger number. Boxing into Integer makes
            // equals and remove below compare heat values rather than indexes.
            Integer oldHeat = heatNo.intValue();
            Integer newHeat = newHeatNo.intValue();
            for (DisciplinList list : PersistenceProviderImpl.getInstance().getDisciplinList(disc)) {
                // Positions are left untouched; if the new heat already holds entries, the two
                // heats merge.
                if (oldHeat.equals(list.getHeat())) {
                    list.setHeat(newHeat);
                }
            }
            for (DisciplinePlaceDisciplineMapper place : PersistenceProviderImpl.getInstance().getPlacesForDiscipline(disc)) {
                // A place that ran the old heat gets the new number once. A place that did not run
                // it is left as it is.
                if (place.getHeats().remove(oldHeat) && !place.getHeats().contains(newHeat)) {
                    place.getHeats().add(newHeat);
                }
            }
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new ApjRuntimeException(e);
        }
    }

    private static Disciplin getDisciplin(int disciplinID) throws PersistenceException {
        return PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(disciplinID), Disciplin.class, KnownExceptions.DISC_ID_NOT_FOUND);
    }

    private static Athlete getAthlete(int athleteID) throws PersistenceException {
        return PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(athleteID), Athlete.class, KnownExceptions.ATHLETE_ID_NOT_FOUND);
    }

    /**
     * The team with the ID in a team discipline, otherwise the athlete.
     */
    private static AbstractAthlete getParticipant(Disciplin disc, int athleteOrTeamID) throws PersistenceException {
        if (!disc.isTeamResult()) {
            return getAthlete(athleteOrTeamID);
        }
        return PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(athleteOrTeamID), Team.class, KnownExceptions.TEAM_ID_NOT_FOUND);
    }

    /**
     * Only team starters have a starter index.
     */
    private static Integer getStarterIndex(AbstractAthlete participant, BigInteger subTeamIndex) {
        // Athletes always get a null index, whatever subTeamIndex the client sent.
        return participant instanceof Team ? BigIntegerTool.toNullOrInteger(subTeamIndex) : null;
    }

    /**
     * The discipline list entry of the participant with the starter index, null when it has none.
     */
    private static DiscListMapper getEntry(AbstractAthlete participant, Integer starterIndex, Disciplin disc) throws PersistenceException {
        for (DiscListMapper mapper : PersistenceProviderImpl.getInstance().getDisciplinList(participant, Optional.of(disc))) {
            // For an athlete both indexes are null, so its first entry matches. For a team the
            // indexes must be equal, with null matching null.
            if (Objects.equals(mapper.getStarterIndex(), starterIndex)) {
                return mapper;
            }
        }
        return null;
    }

    /**
     * A participant without entry in the discipline is not found there.
     */
    private static DiscListMapper getEntryChecked(AbstractAthlete participant, Integer starterIndex, Disciplin disc) throws PersistenceException {
        DiscListMapper entry = getEntry(participant, starterIndex, disc);
        if (entry == null) {
            // A missing entry is reported with the ID-not-found code of the participant's kind.
            throw new PersistenceException(participant instanceof Team ? KnownExceptions.TEAM_ID_NOT_FOUND : KnownExceptions.ATHLETE_ID_NOT_FOUND);
        }
        return entry;
    }

    private static DiscListMapper createMapper(DisciplinList list, AbstractAthlete participant, Integer starterIndex) throws PersistenceException {
        // Team entries start with an empty, modifiable athlete list, which distribute fills from
        // the registrations.
        DiscListMapper mapper = participant instanceof Team ? new DiscListTeamMapper(list, (Team) participant, starterIndex, new ArrayList<>())
                : new DiscListMapper(list, (Athlete) participant, null);
        PersistenceProviderImpl.getInstance().persistObject(mapper);
        return mapper;
    }

    private static int getNextPosition(Disciplin disc, int heatNo) throws PersistenceException {
        // Takes the highest position in the heat, skipping nulls; an empty heat gives 1. Example:
        // positions 1, 2 and 5 give 6.
        int position = 0;
        for (DisciplinList list : PersistenceProviderImpl.getInstance().getDisciplinList(disc)) {
            if (Objects.equals(list.getHeat(), heatNo) && list.getPosition() != null) {
                position = Math.max(position, list.getPosition());
            }
        }
        return position + 1;
    }

    /**
     * The starters of the discipline are its discipline list entries; registrations without entry
     * get one. Distributed are the starters of the squads of the schedule items, or all starters
     * when selectAllSquads is set, an item has no squad or the discipline uses no squads. Others
     * keep their heat, and the distributed ones get the heats after the highest kept one.
     * SCHEDULE_MATRIX gives each squad heats of its own (and assigns the squad to the discipline);
     * otherwise the starters are ordered by squad, team and athlete (TEAM_DISTRIBUTED takes the
     * teams in turn, RANDOM_DISTRIBUTION shuffles them). The distribution settings start a new
     * heat for every gender, team or age class they group by. A heat holds the discipline's
     * maximum of participants per heat, else the maximum group size or the lanes of its place.
     * The positions are the place's lanes, else 1, 2, ... The heats are assigned to the place of
     * the squad's schedule item, and places keep only heats still in use.
     */
    private static void distribute(Disciplin disc, List<SquadScheduleItem> items, boolean selectAllSquads) throws PersistenceException {
        PersistenceProviderImpl ppi = PersistenceProviderImpl.getInstance();
        DisciplineType discType = disc.getSoapType();
        SquadAssignmentType squadAssignment = discType.getSquadAssignment();
        Set<Squad> squads = null;
        // squads stays null, meaning all starters, with selectAllSquads or NO_SQUAD. Otherwise it
        // collects the items' squads, and an item without a squad resets it to null.
        if (!selectAllSquads && !SquadAssignmentType.NO_SQUAD.equals(squadAssignment)) {
            squads = new HashSet<>();
            for (SquadScheduleItem item : items) {
                if (item.getSquad() == null) {
                    squads = null;
                    break;
                }
                squads.add(item.getSquad());
            }
        }

        // Existing entries are keyed the same way as registrations, so a registration that already
        // has an entry finds it here.
        Map<String, DiscListMapper> entries = new LinkedHashMap<>();
        for (DiscListMapper mapper : ppi.getDiscListMappers(disc)) {
            entries.put(getKey(mapper.getAthlete(), mapper.getTeam(), mapper.getStarterIndex()), mapper);
        }
        Set<DiscListMapper> newEntries = new HashSet<>();
        for (Registration registration : ppi.getRegistrations(disc)) {
            Team team = disc.isTeamResult() ? registration.getTeam() : null;
            Athlete athlete = disc.isTeamResult() ? null : registration.getAthlete();
            Integer starterIndex = disc.isTeamResult() ? registration.getStarterIndex() : null;
            String key = getKey(registration);
            DiscListMapper mapper = entries.get(key);
            if (mapper == null) {
                // New entries start without a heat or position. They get one below only if their
                // squad is selected.
                DisciplinList list = new DisciplinList(disc);
                ppi.persistObject(list);
                mapper = createMapper(list, team != null ? team : athlete, starterIndex);
                entries.put(key, mapper);
                newEntries.add(mapper);
            }
            // Athletes are added only to team entries created in this run, so existing entries
            // keep the athletes set earlier, for example by setParticipantInformation.
            if (newEntries.contains(mapper) && mapper instanceof DiscListTeamMapper) {
                ((DiscListTeamMapper) mapper).getAssignedAthletes().add(registration.getAthlete());
            }
        }

        List<DiscListMapper> starters = new ArrayList<>();
        // Starters outside the selected squads keep their heats, and the distributed starters
        // begin after the highest kept heat. Example: kept entries in heats 1 and 3 give firstHeat
        // 4; with no kept heats it stays 1.
        int firstHeat = 1;
        for (DiscListMapper mapper : entries.values()) {
            if (squads == null || squads.contains(getSquad(mapper))) {
                starters.add(mapper);
            } else if (mapper.getDisciplineList().getHeat() != null) {
                firstHeat = Math.max(firstHeat, mapper.getDisciplineList().getHeat() + 1);
            }
        }
        // Sort keys, in order: squad order index, squad ID, team order index in the squad, team
        // ID, athlete order index in the team, athlete ID, starter index. A missing squad or team
        // sorts last and a missing starter index first. TEAM_DISTRIBUTED and RANDOM_DISTRIBUTION
        // rework this base order.
        starters.sort(Comparator.comparing((DiscListMapper m) -> getSquad(m) == null ? null : getSquad(m).getOrderIndex(),
                        Comparator.nullsLast(Comparator.<Integer>naturalOrder()))
                .thenComparing(m -> getSquad(m) == null ? null : getSquad(m).getId().getValue(), Comparator.nullsLast(Comparator.<Long>naturalOrder()))
                .thenComparing(m -> getTeam(m) == null ? null : getTeam(m).getSquadOrderIndex(), Comparator.nullsLast(Comparator.<Integer>naturalOrder()))
                .thenComparing(m -> getTeam(m) == null ? null : getTeam(m).getId().getValue(), Comparator.nullsLast(Comparator.<Long>naturalOrder()))
                .thenComparing(m -> m.getAthlete() == null ? 0 : m.getAthlete().getTeamOrderIndex())
                .thenComparing(m -> m.getAthlete() == null ? 0L : m.getAthlete().getId().getValue())
                .thenComparing(DiscListMapper::getStarterIndex, Comparator.nullsFirst(Comparator.<Integer>naturalOrder())));

        // the starters by squad (one group unless SCHEDULE_MATRIX), in squad order
        boolean matrix = SquadAssignmentType.SCHEDULE_MATRIX.equals(squadAssignment);
        Map<Squad, List<DiscListMapper>> squadGroups = new LinkedHashMap<>();
        for (DiscListMapper mapper : starters) {
            // Without SCHEDULE_MATRIX all starters fall under the null key and form one group.
            Squad squad = matrix ? getSquad(mapper) : null;
            squadGroups.computeIfAbsent(squad, s -> new ArrayList<>()).add(mapper);
        }

        Set<SquadScheduleItem> discItems = ppi.getScheduleItemsForDiscipline(disc);
        Collection<DisciplinePlaceDisciplineMapper> discPlaces = ppi.getPlacesForDiscipline(disc);
        ParticipantsSettings settings = ppi.getParticipantsSettings(disc);
        Integer maxPartPerHeat = discType.getMaxParticipantsPerHeat();
        int heatNo = firstHeat;
        for (Map.Entry<Squad, List<DiscListMapper>> squadGroup : squadGroups.entrySet()) {
            Squad squad = squadGroup.getKey();
            // With SCHEDULE_MATRIX the squad that gets heats of its own is also assigned to the
            // discipline, if it is not already.
            if (squad != null && !disc.getSquads().contains(squad)) {
                disc.getSquads().add(squad);
            }
            // With a squad, the place comes from any schedule item of the discipline that belongs
            // to that squad. Otherwise it comes from the first given item that places this
            // discipline.
            DisciplinePlaceDisciplineMapper place = getPlace(disc, squad != null ? discItems : items, squad);
            List<Integer> positions = new ArrayList<>();
            // Capacity is decided in steps: the lane count, replaced by a positive max group size,
            // replaced by a positive maximum per heat. With none of these set, each settings group
            // forms a single heat.
            int capacity = Integer.MAX_VALUE;
            if (place != null) {
                DisciplinePlace discPlace = place.getDisciplinePlace();
                if (discPlace.getAvailableLanes() != null && !discPlace.getAvailableLanes().isEmpty()) {
                    positions.addAll(discPlace.getAvailableLanes());
                    Collections.sort(positions);
                    capacity = positions.size();
                }
                if (discPlace.getMaxGroupSize() != null && discPlace.getMaxGroupSize() > 0) {
                    capacity = discPlace.getMaxGroupSize();
                }
            }
            if (maxPartPerHeat != null && maxPartPerHeat > 0) {
                capacity = maxPartPerHeat;
            }
            List<DiscListMapper> ordered = squadGroup.getValue();
            if (SquadAssignmentType.RANDOM_DISTRIBUTION.equals(squadAssignment)) {
                // Shuffles the squad group's list in place.
                Collections.shuffle(ordered);
            } else if (SquadAssignmentType.TEAM_DISTRIBUTED.equals(squadAssignment)) {
                ordered = getTeamsInTurn(ordered);
            }
            for (List<DiscListMapper> group : getSettingsGroups(ordered, settings)) {
                // heatNo keeps counting across settings groups and squads, so every chunk gets its
                // own heat. Example: 10 starters in one group with capacity 4 make heats n, n+1
                // and n+2 holding 4, 4 and 2 starters.
                for (int start = 0; start < group.size(); start += capacity) {
                    List<DiscListMapper> heat = group.subList(start, Math.min(group.size(), start + capacity));
                    int lastPosition = 0;
                    for (int index = 0; index < heat.size(); index++) {
                        // Beyond the available lanes, positions continue from the last one used.
                        // Example: lanes 2 and 5 with 4 starters give positions 2, 5, 6 and 7.
                        int position = index < positions.size() ? positions.get(index) : lastPosition + 1;
                        heat.get(index).getDisciplineList().setHeat(heatNo);
                        heat.get(index).getDisciplineList().setPosition(position);
                        lastPosition = position;
                    }
                    if (place != null) {
                        // The heat is removed from every place before it is added to this one, so
                        // each heat number belongs to at most one place of the discipline.
                        for (DisciplinePlaceDisciplineMapper otherPlace : discPlaces) {
                            otherPlace.getHeats().remove(Integer.valueOf(heatNo));
                        }
                        place.getHeats().add(heatNo);
                    }
                    heatNo++;
                }
            }
        }

        Set<Integer> usedHeats = new HashSet<>();
        // Every entry of the discipline counts here, whether distributed in this run or kept.
        for (DiscListMapper mapper : entries.values()) {
            usedHeats.add(mapper.getDisciplineList().getHeat());
        }
        for (DisciplinePlaceDisciplineMapper place : discPlaces) {
            place.getHeats().retainAll(usedHeats);
        }
        // Cleared last, after all heats and places are set.
        disc.setChangedSinceAutoDistribution(false);
    }

    /**
     * Matches a discipline's list entries and registrations: the athlete, else the team starter.
     */
    public static String getKey(Athlete athlete, Team team, Integer starterIndex) {
        // The prefix letter keeps athlete and team IDs apart, and the athlete wins when both are
        // given. An athlete key ends in ":null", since getKey(Registration) passes a null index. A
        // team key is "T", its ID, ":" and the starter index.
        return (athlete != null ? "A" + athlete.getId() : "T" + (team == null ? null : team.getId())) + ":" + starterIndex;
    }

    /**
     * The key of the entry that the registration goes into: the team starter in a team
     * discipline, else the athlete.
     */
    public static String getKey(Registration registration) {
        boolean teamResult = registration.getDisciplin().isTeamResult();
        // In a team discipline the athlete is ignored, so all athletes registered for one team
        // starter share one key.
        return teamResult ? getKey(null, registration.getTeam(), registration.getStarterIndex()) : getKey(registration.getAthlete(), null, null);
    }

    /**
     * The team of a team entry, or the team of the athlete.
     */
    private static Team getTeam(DiscListMapper mapper) {
        // An athlete entry takes its athlete's team, so single athletes also sort and group by
        // team.
        return mapper.getAthlete() != null ? mapper.getAthlete().getTeam() : mapper.getTeam();
    }

    private static Squad getSquad(DiscListMapper mapper) {
        return getTeam(mapper) == null ? null : getTeam(mapper).getSquad();
    }

    /**
     * The place of the discipline in the squad's schedule item (in the first item when no squad
     * is given), null when there is none.
     */
    private static DisciplinePlaceDisciplineMapper getPlace(Disciplin disc, Collection<SquadScheduleItem> items, Squad squad) {
        for (SquadScheduleItem item : items) {
            // With a null squad, the first item that holds the discipline is taken.
            if (squad == null || squad.equals(item.getSquad())) {
                for (DisciplinePlaceDisciplineMapper place : item.getDisciplinePlace()) {
                    if (disc.equals(place.getDiscipline())) {
                        return place;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The first starter of every team, then the second, and so on.
     */
    private static List<DiscListMapper> getTeamsInTurn(List<DiscListMapper> starters) {
        Map<Team, List<DiscListMapper>> teams = new LinkedHashMap<>();
        for (DiscListMapper mapper : starters) {
            teams.computeIfAbsent(getTeam(mapper), t -> new ArrayList<>()).add(mapper);
        }
        List<DiscListMapper> result = new ArrayList<>();
        // Loops until all starters are placed; each turn takes the next starter of every team that
        // still has one. Example: team A with a1 and a2 and team B with b1 give a1, b1, a2. Teams
        // keep the order of their first starter.
        for (int turn = 0; result.size() < starters.size(); turn++) {
            for (List<DiscListMapper> team : teams.values()) {
                if (turn < team.size()) {
                    result.add(team.get(turn));
                }
            }
        }
        return result;
    }

    /**
     * The starters split by the gender, team and age class the settings group by, in the order of
     * their first starter.
     */
    private static Collection<List<DiscListMapper>> getSettingsGroups(List<DiscListMapper> starters, ParticipantsSettings settings) {
        // Keys are lists of strings, so equal values group together, and String.valueOf turns
        // missing values into "null". Team starters have no athlete and share the gender key
        // "null". Without settings or grouping flags every key is empty and a single group
        // results.
        Map<List<Object>, List<DiscListMapper>> groups = new LinkedHashMap<>();
        for (DiscListMapper mapper : starters) {
            Team team = getTeam(mapper);
            List<Object> key = new ArrayList<>();
            if (settings != null && settings.isGenderGroup()) {
                key.add(String.valueOf(mapper.getAthlete() == null ? null : mapper.getAthlete().getGender()));
            }
            if (settings != null && settings.isTeamGroup()) {
                key.add(String.valueOf(team == null ? null : team.getId()));
            }
            if (settings != null && settings.isAgeClassGroup()) {
                key.add(String.valueOf(team == null || team.getAgeClass() == null ? null : team.getAgeClass().getId()));
            }
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(mapper);
        }
        return groups.values();
    }
}
