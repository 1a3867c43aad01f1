/*
 * Implements the data acquisition web operations: creating athletes and squads, changing squads,
 * moving bibs between athletes and recording results per attempt. Each public operation runs the
 * same begin, commit and rollback frame and hands shared steps to private helpers: find for
 * lookups, getAthletesWithBib for bib conflicts, setBibs on top of
 * DataAquisitionIntermediateLayer.removeOldBibs, and setOrderIndex and assignTeams for squads.
 * Force flags decide whether a conflict throws a KnownExceptions code or is resolved by changing
 * other entities. A check that throws leaves the rollback to undo everything done before it.
 */
package de.daltalix.junior.dataaquisition;

import de.daltalix.daltalix.junior.AssignmentType;
import de.daltalix.daltalix.junior.AthleteInfoDataType;
import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.daltalix.junior.DataAquisitionPortType;
import de.daltalix.daltalix.junior.LaneHeatType;
import de.daltalix.daltalix.junior.ResultType;
import de.daltalix.daltalix.junior.SquadInfoDataType;
import de.daltalix.daltalix.junior.SquadType;
import de.daltalix.exceptions.ApjRuntimeException;
import de.daltalix.exceptions.KnownExceptions;
import de.daltalix.junior.businessobjects.AbstractAthlete;
import de.daltalix.junior.competitionmanagement.CompetitionManagementIntermediateLayer;
import de.daltalix.junior.disciplinsetup.DisciplinSetupIntermediateLayer;
import de.daltalix.junior.persistence.AgeClass;
import de.daltalix.junior.persistence.Athlete;
import de.daltalix.junior.persistence.Club;
import de.daltalix.junior.persistence.Competition;
import de.daltalix.junior.persistence.DiscListMapper;
import de.daltalix.junior.persistence.DiscListTeamMapper;
import de.daltalix.junior.persistence.Disciplin;
import de.daltalix.junior.persistence.DisciplinList;
import de.daltalix.junior.persistence.DisciplinePlaceDisciplineMapper;
import de.daltalix.junior.persistence.Gender;
import de.daltalix.junior.persistence.ID;
import de.daltalix.junior.persistence.Result;
import de.daltalix.junior.persistence.ResultMapper;
import de.daltalix.junior.persistence.Squad;
import de.daltalix.junior.persistence.SquadScheduleItem;
import de.daltalix.junior.persistence.Team;
import de.daltalix.junior.persistence.core.PersistenceException;
import de.daltalix.junior.persistence.core.PersistenceProviderImpl;
import de.daltalix.junior.persistence.cup.Cup;
import de.daltalix.junior.persistence.cup.CupAthlete;
import de.daltalix.junior.tools.BigIntegerTool;

import jakarta.xml.ws.Holder;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Participants, squads, bibs and results as they are collected. Every operation follows the frame
 * of the competition management skeleton: it begins a transaction, which joins the client
 * transaction of the calling thread when one is open, looks entities up by ID and throws a
 * KnownExceptions code when one is missing, makes its changes, builds its result from the
 * entities' SOAP types and commits; on any exception it rolls back and rethrows the error wrapped
 * in ApjRuntimeException.
 */
public class DataAquisitionServiceSkeleton implements DataAquisitionPortType {

    /**
     * Adds a new athlete to the team. Unless forceAdd is set, the athlete must not take the team
     * beyond the maximum of members (or of members of the athlete's gender) of its age class. A
     * bib must not be taken by another athlete of the competition.
     */
    @Override
    public AthleteType addAthlete(AthleteInfoDataType athleteInfo, int teamID, int competitionID, boolean forceAdd, Integer clubID)
            throws ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            Competition competition = find(competitionID, Competition.class, KnownExceptions.COMPETITION_NOT_FOUND);
            Team team = find(teamID, Team.class, KnownExceptions.TEAM_ID_NOT_FOUND);
            // clubID is optional: null leaves the athlete without a club, while an unknown ID
            // throws CLUB_NOT_FOUND.
            Club club = clubID == null ? null : find(clubID, Club.class, KnownExceptions.CLUB_NOT_FOUND);
            // The SOAP gender maps to Gender by constant name; a name that Gender lacks makes
            // valueOf throw IllegalArgumentException, which the catch turns into a rollback.
            Gender gender = athleteInfo.getGender() == null ? null : Gender.valueOf(athleteInfo.getGender().name());
            Athlete athlete = new Athlete(competition, athleteInfo.getName().getGivenName(), athleteInfo.getName().getSurName(), gender,
                    athleteInfo.getYearOfBirth());
            athlete.setExternalCompetitionSystemId(athleteInfo.getExternalCompetitionSystemId());
            athlete.setClub(club);
            // The athlete is stored and put on the team before the limit and bib checks, so every
            // failing check relies on the rollback in the catch to remove it again.
            PersistenceProviderImpl.getInstance().persistObject(athlete);
            athlete.setTeam(team, false);
            if (!forceAdd) {
                // A null maximum means the age class sets no member limit; the limit per gender is
                // checked separately through team.checkMaxGender.
                Integer maxMembers = team.getAgeClass().getTeamPartConstraints().getMaxValue();
                // The count is compared with >, and it is taken after the new athlete joined the
                // team, so with a maximum of 6 a count of 6 passes and 7 throws.
                if ((maxMembers != null && PersistenceProviderImpl.getInstance().getNoOfAthletesOfTeam(team) > maxMembers)
                        || (gender != null && !team.checkMaxGender(gender))) {
                    throw new PersistenceException(KnownExceptions.TEAM_MEMBER_LIMIT_EXCEEDED_P1, team.getName());
                }
            }
            // Each bib is checked against every other athlete of the competition, the new one
            // excluded, before it is added; the first conflict throws and the rollback drops the
            // whole athlete.
            for (Integer bib : athleteInfo.getBib()) {
                if (!getAthletesWithBib(competition, bib, athlete).isEmpty()) {
                    throw new PersistenceException(KnownExceptions.BIB_ALREADY_ASSIGNED_P1, String.valueOf(bib));
                }
                athlete.getAssignedBibs().add(bib);
            }
            // Runs only after every check has passed, so a refused athlete never reaches a cup.
            Cup.addItemToCups(CupAthlete.class, athlete);
            // The SOAP type is built inside the transaction, before the commit.
            AthleteType result = athlete.getSoapType();
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
            return result;
        } catch (Exception e) { // abort all changes
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new ApjRuntimeException(e);
        }
    }

    /**
     * Creates a squad of the age class with the teams, in their order (see setOrderIndex and
     * assignTeams).
     */
    @Override
    public SquadType addSquad(int competitionID, SquadInfoDataType squadInfo, int ageClassID, List<Integer> teamIDs, boolean forceTeamReassignment,
            boolean forceOrderIndex) throws ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            Competition competition = find(competitionID, Competition.class, KnownExceptions.COMPETITION_NOT_FOUND);
            AgeClass ageClass = find(ageClassID, AgeClass.class, KnownExceptions.AGECLASS_ID_NOT_FOUND);
            Squad squad = new Squad(competition, ageClass, squadInfo.getCustomName(), null);
            // The squad is stored before setOrderIndex, which removes it from the loaded list of
            // the competition's squads, so its own index never counts as taken.
            PersistenceProviderImpl.getInstance().persistObject(squad);
            setOrderIndex(squad, squadInfo.getOrderIndex(), forceOrderIndex);
            // Results may not be removed here: a team that would lose results by leaving its
            // previous squad makes the whole creation fail, even with forceTeamReassignment.
            assignTeams(squad, teamIDs, forceTeamReassignment, false);
            SquadType result = squad.getSoapType();
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
            return result;
        } catch (Exception e) { // abort all changes
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new ApjRuntimeException(e);
        }
    }

    /**
     * A new age class needs forceAgeClass while the squad is assigned to disciplines of another
     * age class, which it then leaves (with its teams' results there, which need
     * forceRemoveAssignedResults), and forceRemoveScheduleItems while it has schedule items for
     * such disciplines, which are then removed. Name, order index and teams are set as given.
     */
    @Override
    public void modifySquad(int squadID, SquadInfoDataType squadInfo, int ageClassID, List<Integer> teamIDs, boolean forceTeamReassignment,
            boolean forceAgeClass, boolean forceRemoveScheduleItems, boolean forceOrderIndex, boolean forceRemoveAssignedResults)
            throws ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            Squad squad = find(squadID, Squad.class, KnownExceptions.SQUAD_NOT_FOUND);
            AgeClass ageClass = find(ageClassID, AgeClass.class, KnownExceptions.AGECLASS_ID_NOT_FOUND);
            // Everything up to setAgeClass runs only when the age class changes; keeping the same
            // age class skips both the discipline and the schedule checks.
            if (!ageClass.equals(squad.getAgeClass())) {
                // Each assigned discipline of another age class either throws without
                // forceAgeClass or has the squad removed from it; forceAgeClass is always true
                // once the call is reached, and forceRemoveAssignedResults decides whether results
                // there may go.
                for (Disciplin disc : PersistenceProviderImpl.getInstance().getDisciplinsForSquad(squad)) {
                    if (!ageClass.equals(disc.getAgeClass())) {
                        if (!forceAgeClass) {
                            throw new PersistenceException(KnownExceptions.DISCIPLIN_SQUAD_AGECLASS_MISSMATCH);
                        }
                        DisciplinSetupIntermediateLayer.assignSquadsToDiscipline(AssignmentType.REMOVE, disc, List.of(squad), forceAgeClass,
                                forceRemoveAssignedResults);
                    }
                }
                // A schedule item is in the way when at least one of its places holds a discipline
                // of another age class, and the |= keeps that flag once it is set. Example: an
                // item at two places, one for the new age class and one not, counts as in the way.
                for (SquadScheduleItem item : PersistenceProviderImpl.getInstance().getScheduleItemsForSquad(squad)) {
                    boolean otherAgeClass = false;
                    for (DisciplinePlaceDisciplineMapper place : item.getDisciplinePlace()) {
                        otherAgeClass |= !ageClass.equals(place.getDiscipline().getAgeClass());
                    }
                    if (otherAgeClass) {
                        if (!forceRemoveScheduleItems) {
                            throw new PersistenceException(KnownExceptions.SQUAD_ASSIGNED_SCHEDULE_ITEM_P1, squad.getName());
                        }
                        // Every discipline at the item's places is flagged as changed since the
                        // automatic distribution, not only the disciplines of another age class.
                        for (DisciplinePlaceDisciplineMapper place : item.getDisciplinePlace()) {
                            place.getDiscipline().setChangedSinceAutoDistribution();
                        }
                        PersistenceProviderImpl.getInstance().removeScheduleItem(item);
                    }
                }
                // Set only after the disciplines and schedule items of other age classes have been
                // dealt with.
                squad.setAgeClass(ageClass);
            }
            squad.setCustomName(squadInfo.getCustomName());
            // setOrderIndex runs only for a changed index, so an unchanged one shifts no other
            // squad. Example: a squad at 3 that asks for 2 while another squad holds 2 moves every
            // other squad at 2 or above up by one and then takes 2; asking for null gives it the
            // index after the highest.
            if (!Objects.equals(squadInfo.getOrderIndex(), squad.getOrderIndex())) {
                setOrderIndex(squad, squadInfo.getOrderIndex(), forceOrderIndex);
            }
            // forceRemoveAssignedResults serves both the age class change above and the team
            // changes here.
            assignTeams(squad, teamIDs, forceTeamReassignment, forceRemoveAssignedResults);
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new ApjRuntimeException(e);
        }
    }

    /**
     * Gives the athlete the bib, or takes its bibs with a null bib. A bib of another athlete of the
     * competition is taken from that athlete with forceBibReassignment only, and another bib of
     * this athlete is replaced with forceOverwriteBib only. An athlete losing a bib loses its
     * results too, which needs forceRemoveResults when there are any.
     */
    @Override
    public void setBibToAthlete(int athleteID, Integer bib, boolean forceOverwriteBib, boolean forceBibReassignment, Boolean forceRemoveResults)
            throws ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            Athlete athlete = find(athleteID, Athlete.class, KnownExceptions.ATHLETE_ID_NOT_FOUND);
            // A null forceRemoveResults counts as false.
            boolean forceResults = Boolean.TRUE.equals(forceRemoveResults);
            List<Integer> newBibs = new ArrayList<>();
            // A null bib leaves newBibs empty, so setBibs takes all the athlete's bibs, which
            // needs forceOverwriteBib as soon as the athlete has one.
            if (bib != null) {
                newBibs.add(bib);
                // Every other holder of the bib loses just this bib; the bib removal is forced
                // there, but losing results still needs forceRemoveResults.
                for (Athlete other : getAthletesWithBib(athlete.getCompetition(), bib, athlete)) {
                    if (!forceBibReassignment) {
                        throw new PersistenceException(KnownExceptions.BIB_ALREADY_ASSIGNED_P1, String.valueOf(bib));
                    }
                    List<Integer> otherBibs = new ArrayList<>(other.getAssignedBibs());
                    // bib is an Integer, so remove(Object) removes the value, not the element at
                    // that index.
                    otherBibs.remove(bib);
                    setBibs(other, otherBibs, true, forceResults);
                }
            }
            // Example: an athlete with [12] given 13 loses 12, which needs forceOverwriteBib and,
            // if it has results, forceRemoveResults, and ends with [13]; given 12 again, nothing
            // is lost and nothing changes.
            setBibs(athlete, newBibs, forceOverwriteBib, forceResults);
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new ApjRuntimeException(e);
        }
    }

    /**
     * Stores the result of an attempt (counted from 1) for a participant of the discipline: the
     * athlete or team with the ID (and sub-team index), else the athlete with the bib (its team in
     * a team discipline), else the one at the lane (position) of the heat. A result of the
     * attempt stored before is replaced, unless forceOverwrite is false; a result without type
     * only removes it. The result's value must suit the discipline's result type. A participant
     * without entry in the discipline gets the result only with forceNotAParticipant; the
     * warning tells whether it has none. The holders return the participant's ID and the stored
     * result's ID.
     */
    @Override
    public void setResult(int disciplinID, Integer athleteOrTeamID, BigInteger subTeamIndex, LaneHeatType laneHeat, Integer bib, Boolean forceOverwrite,
            Boolean forceNotAParticipant, ResultType result, int attempt, Holder<Integer> athleteTeamID, Holder<Boolean> notAParticipantWarning,
            Holder<Integer> resultID) throws ApjRuntimeException {
        PersistenceProviderImpl.getInstance().beginTransaction(false); // start new Transaction
        try {
            PersistenceProviderImpl ppi = PersistenceProviderImpl.getInstance();
            Disciplin disc = find(disciplinID, Disciplin.class, KnownExceptions.DISC_ID_NOT_FOUND);
            // Attempts count from 1; with a maximum of 3, attempts 0 and 4 are refused.
            if (attempt < 1 || attempt > disc.getMaxAttempts()) {
                throw new PersistenceException(KnownExceptions.ATTEMPT_NOT_ALLOWED_P2, String.valueOf(attempt), disc.getFullName());
            }
            // The error for an unknown participant names a team or an athlete, depending on the
            // discipline.
            KnownExceptions notFound = disc.isTeamResult() ? KnownExceptions.TEAM_ID_NOT_FOUND : KnownExceptions.ATHLETE_ID_NOT_FOUND;
            AbstractAthlete participant = null;
            // A null subTeamIndex stays null; toNullOrInteger converts a given one to Integer.
            Integer starterIndex = BigIntegerTool.toNullOrInteger(subTeamIndex);
            // The ID comes first, then the bib, then the lane: only the first way given is used,
            // even when later ones are given too.
            if (athleteOrTeamID != null) {
                // This lookup passes no error code; if it returns null, the check after the search
                // throws notFound.
                if (disc.isTeamResult()) {
                    participant = ppi.getDataBaseObjectById(new ID(athleteOrTeamID), Team.class);
                } else {
                    participant = ppi.getDataBaseObjectById(new ID(athleteOrTeamID), Athlete.class);
                }
            } else if (bib != null) {
                // null is passed as the excluded athlete, so every holder of the bib is seen; when
                // several hold it, the last one seen decides.
                for (Athlete athlete : getAthletesWithBib(disc.getCompetition(), bib, null)) {
                    // In a team discipline the bib stands for the athlete's team, and the starter
                    // index of the team entry in this discipline that lists the athlete replaces
                    // any index given.
                    participant = disc.isTeamResult() ? athlete.getTeam() : athlete;
                    if (participant instanceof Team) {
                        for (DiscListTeamMapper mapper : ppi.getDisciplinTeamMemberList(athlete)) {
                            if (disc.equals(mapper.getDisciplineList().getDisciplin())) {
                                starterIndex = mapper.getStarterIndex();
                            }
                        }
                    }
                }
            } else if (laneHeat != null) {
                // The entry at the given heat and lane (position) decides, with its own starter
                // index; when several entries match, the last one wins.
                for (DiscListMapper mapper : ppi.getDiscListMappers(disc)) {
                    DisciplinList list = mapper.getDisciplineList();
                    if (Objects.equals(list.getHeat(), laneHeat.getHeatNo()) && Objects.equals(list.getPosition(), laneHeat.getLane())) {
                        participant = mapper.getAthlete() != null ? mapper.getAthlete() : mapper.getTeam();
                        starterIndex = mapper.getStarterIndex();
                    }
                }
            }
            if (participant == null) {
                throw new PersistenceException(notFound);
            }
            // Sub-team indexes apply to teams only: a value given for an athlete is dropped, and
            // the entries and results below are then matched on a null index.
            if (!(participant instanceof Team)) {
                starterIndex = null;
            }
            // Set before the participation check, so the caller learns the resolved participant
            // even when no result is stored.
            athleteTeamID.value = participant.getId().getSoapId();
            boolean isParticipant = false;
            // A participant counts only with an entry in this discipline for the same starter
            // index. Example: a team entered only as sub-team 2 and given sub-team 1 is not a
            // participant here.
            for (DiscListMapper mapper : ppi.getDisciplinList(participant, Optional.of(disc))) {
                isParticipant |= Objects.equals(mapper.getStarterIndex(), starterIndex);
            }
            notAParticipantWarning.value = !isParticipant;
            // Without an entry and without forceNotAParticipant, nothing is stored or removed and
            // no error is raised; only the warning tells the caller.
            if (isParticipant || Boolean.TRUE.equals(forceNotAParticipant)) {
                // Only the result of the same attempt and starter index is replaced. A null
                // forceOverwrite counts as allowing the replacement; only an explicit false
                // throws.
                for (ResultMapper mapper : ppi.getResults(participant, Optional.of(disc))) {
                    if (Objects.equals(mapper.getStarterIndex(), starterIndex) && mapper.getResult().getAttempt() == attempt) {
                        if (Boolean.FALSE.equals(forceOverwrite)) {
                            throw new PersistenceException(KnownExceptions.RESULTS_ALREADY_ASSIGNED);
                        }
                        ppi.removeResult(mapper);
                    }
                }
                // A missing result or type ends the call after the removal above, which is how an
                // attempt's result is deleted; resultID then stays untouched.
                if (result != null && result.getType() != null) {
                    Result.ResultType type = Result.ResultType.valueOf(result.getType().name());
                    // getValue decides whether the type fits the discipline's result type; null
                    // means it does not fit, or the needed value is missing.
                    Double value = getValue(result, disc.getResultType());
                    if (value == null) {
                        throw new PersistenceException(KnownExceptions.RESULT_NOT_ALLOWED_P2, type.name(), disc.getFullName());
                    }
                    Result res = new Result(disc, attempt, type, value);
                    ppi.persistObject(res);
                    // The mapper ties the result to exactly one of athlete or team, with the
                    // starter index, which is null for athletes.
                    ppi.persistObject(new ResultMapper(res, participant instanceof Athlete ? (Athlete) participant : null,
                            participant instanceof Team ? (Team) participant : null, starterIndex));
                    resultID.value = res.getId().getSoapId();
                }
            }
            PersistenceProviderImpl.getInstance().commitTransaction(); // approve all changes
        } catch (Exception e) { // abort all changes
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new ApjRuntimeException(e);
        }
    }

    /**
     * The value stored for the result: distances in meters and times in seconds (both only in a
     * discipline of their kind), penalties in seconds (0 without), ranks, infos by their index,
     * and 0 for the types that stand for themselves. null when the result does not suit the
     * discipline or lacks its value.
     */
    private static Double getValue(ResultType result, Result.ResultType discResultType) {
        // The value chosen here for each SOAP type is read back by the retrieval service's
        // getSoapType according to the same type.
        switch (result.getType()) {
        case DISTANCE:
            // A distance in a time discipline gives null, and so RESULT_NOT_ALLOWED_P2 in
            // setResult; a distance given without meters does the same.
            return Result.ResultType.DISTANCE.equals(discResultType) ? result.getDistanceInMeter() : null;
        case TIME:
            return Result.ResultType.TIME.equals(discResultType) ? result.getTimeInSeconds() : null;
        case DISTANCE_DISQ:
            // Disqualifications store 0, but only in a discipline of the matching kind.
            return Result.ResultType.DISTANCE.equals(discResultType) ? 0.0 : null;
        case TIME_DISQ:
            return Result.ResultType.TIME.equals(discResultType) ? 0.0 : null;
        case RANK:
            // Ranks and infos are accepted in any discipline; only a missing rank or info is
            // refused.
            return result.getRank() == null ? null : result.getRank().doubleValue();
        case INFO:
            // An info is stored as its enum ordinal and read back in the retrieval service by
            // index into ResultInfo.values(), so changing the order of the info constants changes
            // what stored values mean.
            return result.getInfo() == null ? null : (double) result.getInfo().ordinal();
        case INFO_STRING:
            return 0.0;
        default:
            // All other types, penalties among them, take the time in seconds, or 0 when none is
            // given.
            return result.getTimeInSeconds() == null ? 0.0 : result.getTimeInSeconds();
        }
    }

    private static <T> T find(int id, Class<T> entityClass, KnownExceptions notFound) throws PersistenceException {
        return PersistenceProviderImpl.getInstance().getDataBaseObjectById(new ID(id), entityClass, notFound);
    }

    /**
     * The athletes of the competition other than the given one that hold the bib.
     */
    private static List<Athlete> getAthletesWithBib(Competition competition, Integer bib, Athlete except) throws PersistenceException {
        // Copied, so removing the excluded athlete leaves the provider's list as it was.
        List<Athlete> result = new ArrayList<>(PersistenceProviderImpl.getInstance().getAthletesWithBib(competition, bib));
        result.remove(except);
        return result;
    }

    /**
     * The athlete's bibs become the new ones (see DataAquisitionIntermediateLayer.removeOldBibs).
     */
    private static void setBibs(Athlete athlete, List<Integer> newBibs, boolean forceOverwriteBib, boolean forceRemoveResults) throws PersistenceException {
        List<Integer> bibs = athlete.getAssignedBibs();
        // Computed before removeOldBibs, which changes bibs in place; afterwards nothing would
        // show what was lost.
        boolean bibLost = !newBibs.containsAll(bibs);
        DataAquisitionIntermediateLayer.removeOldBibs(bibs, newBibs, forceOverwriteBib);
        if (bibLost) {
            // Any lost bib makes removeAssignedResults run for the athlete, with
            // forceRemoveResults passed on.
            CompetitionManagementIntermediateLayer.removeAssignedResults(athlete, forceRemoveResults);
        }
        // Example: bibs [12, 13] and new [13, 14]: 12 goes (forced), results are removed, 14 is
        // appended, giving [13, 14]; a bib already held is not added twice.
        for (Integer bib : newBibs) {
            if (!bibs.contains(bib)) {
                bibs.add(bib);
            }
        }
    }

    /**
     * A missing order index becomes the one after the highest of the competition's squads. Unless
     * forced, a taken index makes room: the squads from it on move up by one.
     */
    private static void setOrderIndex(Squad squad, Integer orderIndex, boolean forceOrderIndex) throws PersistenceException {
        List<Squad> others = PersistenceProviderImpl.getInstance().getDatabaseObjects(Squad.class, squad.getCompetition(), false);
        // The squad itself is left out, so its own index counts neither as the highest nor as
        // taken.
        others.remove(squad);
        if (orderIndex == null) {
            // Example: other squads at 1, 2 and 5 give 6; with no other squad holding an index,
            // the result is 1.
            int next = 1;
            for (Squad other : others) {
                if (other.getOrderIndex() != null && other.getOrderIndex() >= next) {
                    next = other.getOrderIndex() + 1;
                }
            }
            squad.setOrderIndex(next);
            return;
        }
        // Room is made only when the index is taken and not forced. Example: other squads at 1, 2
        // and 3 and a request for 2 move 2 to 3 and 3 to 4; with force, the squad simply shares 2.
        if (!forceOrderIndex && others.stream().anyMatch(s -> orderIndex.equals(s.getOrderIndex()))) {
            for (Squad other : others) {
                if (other.getOrderIndex() != null && other.getOrderIndex() >= orderIndex) {
                    other.setOrderIndex(other.getOrderIndex() + 1);
                }
            }
        }
        squad.setOrderIndex(orderIndex);
    }

    /**
     * The squad gets exactly the teams, in their order; teams leaving it are left without squad. A
     * team of another squad changes squads with forceTeamReassignment only. Results of teams and
     * athletes in disciplines they leave with their squad need forceRemoveAssignedResults.
     */
    private static void assignTeams(Squad squad, List<Integer> teamIDs, boolean forceTeamReassignment, boolean forceRemoveAssignedResults)
            throws PersistenceException {
        // All IDs are resolved first, so an unknown team ID throws before any squad changes.
        List<Team> teams = new ArrayList<>();
        for (Integer teamID : teamIDs) {
            teams.add(find(teamID, Team.class, KnownExceptions.TEAM_ID_NOT_FOUND));
        }
        // Teams left out of the list lose the squad, with index 0; forceRemoveAssignedResults is
        // passed on for the results that leaving costs.
        for (Team team : squad.getAssignedTeams()) {
            if (!teams.contains(team)) {
                team.assignSquad(null, 0, forceRemoveAssignedResults);
            }
        }
        // The list position becomes the team's order index in the squad. Example: IDs [7, 4] give
        // team 7 index 0 and team 4 index 1.
        for (int index = 0; index < teams.size(); index++) {
            Team team = teams.get(index);
            // A team already in the squad only gets its new index; no results are touched.
            if (squad.equals(team.getSquad())) {
                team.setSquadOrderIndex(index);
            } else {
                // A team without a squad joins freely; a team of another squad needs
                // forceTeamReassignment.
                if (team.getSquad() != null && !forceTeamReassignment) {
                    throw new PersistenceException(KnownExceptions.TEAM_ASSIGNED_TO_OTHER_SQUAD_P2, team.getName(), team.getSquad().getName());
                }
                team.assignSquad(squad, index, forceRemoveAssignedResults);
            }
        }
    }
}
