/*
 * Answers every read operation of the data retrieval port by turning persistence entities into
 * their SOAP types. Each public operation passes a lambda to read, which runs it inside one
 * transaction. Inside, find and the passes overloads turn the optional ID parameters into lookups
 * and filters. Shared helpers such as getSoapType, getStarters, participantKey and sorted build
 * the answers. ScheduleItems caches, per competition, the schedule items used to link each item
 * with its related ones, and the result-table path finds a best value per row, orders the rows and
 * gives tied participants a shared rank. The outer class has no fields, and each operation creates
 * its own helper objects.
 */
package de.daltalix.junior.dataretrieval;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.AssignedResultType;
import de.daltalix.daltalix.junior.AssignmentWarningType;
import de.daltalix.daltalix.junior.AthleteNameType;
import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.daltalix.junior.CompetitionType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplineDistributionSettingsType;
import de.daltalix.daltalix.junior.DisciplineGroupType;
import de.daltalix.daltalix.junior.DisciplinePlaceScheduleType;
import de.daltalix.daltalix.junior.DisciplinePlaceType;
import de.daltalix.daltalix.junior.DisciplineScheduleItemType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.DuplicateSquadCustomNamesType;
import de.daltalix.daltalix.junior.GenderType;
import de.daltalix.daltalix.junior.GlobalParametersType;
import de.daltalix.daltalix.junior.HeatParticipantsType;
import de.daltalix.daltalix.junior.LockType;
import de.daltalix.daltalix.junior.MissingResultType;
import de.daltalix.daltalix.junior.ResultAggregatorInstanceType;
import de.daltalix.daltalix.junior.ResultInfo;
import de.daltalix.daltalix.junior.ResultTableType;
import de.daltalix.daltalix.junior.ResultValueType;
import de.daltalix.daltalix.junior.ScheduleItemType;
import de.daltalix.daltalix.junior.SquadDisciplinePlaceType;
import de.daltalix.daltalix.junior.SquadScheduleItemType;
import de.daltalix.daltalix.junior.SquadType;
import de.daltalix.daltalix.junior.TeamAssignmentWarningsType;
import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.daltalix.junior.TeamWithAthletesType;
import de.daltalix.daltalix.junior.UiInfoKey;
import de.daltalix.daltalix.junior.UiInfoKeyValuePair;
import de.daltalix.daltalix.junior.VersionedParticipantsType;
import de.daltalix.exceptions.ApjRuntimeException;
import de.daltalix.exceptions.KnownExceptions;
import de.daltalix.junior.businessobjects.AggregatorInterface;
import de.daltalix.junior.businessobjects.ResultProvider;
import de.daltalix.junior.businessobjects.ResultTable;
import de.daltalix.junior.businessobjects.ResultTableRow;
import de.daltalix.junior.businessobjects.ResultUnit;
import de.daltalix.junior.persistence.AgeClass;
import de.daltalix.junior.persistence.Athlete;
import de.daltalix.junior.persistence.Competition;
import de.daltalix.junior.persistence.DiscListMapper;
import de.daltalix.junior.persistence.DiscListTeamMapper;
import de.daltalix.junior.persistence.Disciplin;
import de.daltalix.junior.persistence.DisciplinList;
import de.daltalix.junior.persistence.DisciplineGroup;
import de.daltalix.junior.persistence.DisciplinePlace;
import de.daltalix.junior.persistence.DisciplinePlaceDisciplineMapper;
import de.daltalix.junior.persistence.GlobalParameter;
import de.daltalix.junior.persistence.ID;
import de.daltalix.junior.persistence.ParticipantsSettings;
import de.daltalix.junior.persistence.Result;
import de.daltalix.junior.persistence.ResultAggregator;
import de.daltalix.junior.persistence.ResultMapper;
import de.daltalix.junior.persistence.Squad;
import de.daltalix.junior.persistence.SquadScheduleItem;
import de.daltalix.junior.persistence.Team;
import de.daltalix.junior.persistence.UiInfo;
import de.daltalix.junior.persistence.core.ApjDataBaseObject;
import de.daltalix.junior.persistence.core.PersistenceException;
import de.daltalix.junior.persistence.core.PersistenceProviderImpl;

import jakarta.xml.ws.Holder;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Read access for the web layer. Every operation follows the frame of the competition management
 * skeleton (see read): it begins a read-only transaction, which joins the client transaction of
 * the calling thread when one is open, looks entities up by ID and throws a KnownExceptions code
 * when one is missing, builds its result from the entities' SOAP types, commits, and on any
 * exception rolls back and rethrows the error wrapped in ApjRuntimeException. Filter parameters
 * that are null (or empty lists) do not restrict the result.
 */
public class DataRetrievalServiceSkeleton implements DataRetrievalPortType {

    /**
     * The work of one operation, run inside its transaction.
     */
    private interface Work<T> {
        /**
         * May throw any exception, checked or not. read catches it, rolls back and wraps it, so
         * the operation bodies never handle persistence errors themselves.
         */
        T run() throws Exception;
    }

    /**
     * Returns whatever the work returns. Operations that answer through Holders return null here
     * and set the holders inside the work. If the work or the commit throws, the caller only gets
     * ApjRuntimeException and must not rely on what the holders contain.
     */
    private static <T> T read(Work<T> work) throws ApjRuntimeException {
        // The flag true asks for a read-only transaction. It is begun before the work runs, so
        // every lookup made in the work belongs to it.
        PersistenceProviderImpl.getInstance().beginTransaction(true); // start new Transaction
        try {
            T result = work.run();
            // Reached only when the work returned normally. An exception from the work skips the
            // commit and goes to the rollback below, and so does a failing commit.
            PersistenceProviderImpl.getInstance().commitTransaction();
            return result;
        } catch (Exception e) { // abort all changes
            // Rolls back before wrapping, so the transaction is closed even when the work failed
            // part way through. Whatever was thrown leaves the method as ApjRuntimeException.
            PersistenceProviderImpl.getInstance().rollbackTransaction();
            throw new ApjRuntimeException(e);
        }
    }

    /**
     * Short alias for the shared persistence provider instance used by every operation and helper
     * here.
     */
    private static PersistenceProviderImpl ppi() {
        return PersistenceProviderImpl.getInstance();
    }

    /**
     * A null ID gives null; an ID without object throws notFound.
     */
    private static <T> T find(Integer id, Class<T> entityClass, KnownExceptions notFound) throws PersistenceException {
        // For example, find(null, Disciplin.class, ...) returns null, so a missing filter means no
        // restriction. find(7, ...) with no stored object 7 throws the given KnownExceptions code.
        // Primitive int IDs are boxed and never null, so their lookups always run and never yield
        // null.
        return id == null ? null : ppi().getDataBaseObjectById(new ID(id), entityClass, notFound);
    }

    /**
     * Throws notFound when a competition ID is given and the object belongs to another one.
     */
    private static void checkCompetition(Competition competition, Integer competitionID, KnownExceptions notFound) throws PersistenceException {
        // Reuses the competition overload of passes, so a null competitionID always passes. With
        // competitionID 3 and an entity of competition 5, the entity's own not-found code is
        // thrown, and the entity is reported as if it did not exist.
        if (!passes(competitionID, competition)) {
            throw new PersistenceException(notFound);
        }
    }

    /**
     * A null filter lets everything pass; otherwise the object must exist and have the ID.
     */
    private static boolean passes(Integer filterId, ApjDataBaseObject object) {
        // For example, filter 4 with a null object fails, and filter 4 with an object whose SOAP
        // ID is 4 passes. Filter null passes everything, even a null object.
        return filterId == null || (object != null && object.getId().getSoapId() == filterId);
    }

    /**
     * Unlike the general overload, this one has no null check for the competition. Callers pass
     * the competition of an existing entity, which is dereferenced whenever a filter ID is given.
     */
    private static boolean passes(Integer competitionID, Competition competition) {
        return competitionID == null || competition.getId().getSoapId() == competitionID;
    }

    /**
     * Keeps null as null, so optional numbers such as starter indexes stay absent in the SOAP
     * types.
     */
    static BigInteger toBigInteger(Integer value) {
        return value == null ? null : BigInteger.valueOf(value);
    }

    /**
     * The athlete with its team; with short info the team without squad info and athlete count.
     */
    static AthleteType getSoapType(Athlete athlete, boolean shortInfo) throws PersistenceException {
        // The entity's own SOAP type is the base. Only its team part is replaced, and only when
        // short info is asked for.
        AthleteType result = athlete.getSoapType();
        // An athlete without a team keeps whatever its entity SOAP type holds, whether short info
        // is asked for or not.
        if (shortInfo && athlete.getTeam() != null) {
            result.setTeam(athlete.getTeam().getSoapType(true));
        }
        return result;
    }

    @Override
    public void getAgeClassInfo(int ageClassID, Integer competitionID, Boolean shortInfo, Holder<AgeClassType> ageClass,
            Holder<CompetitionType> competition) throws ApjRuntimeException {
        // The return value is discarded; both outputs go through the holders.
        read(() -> {
            // ageClassID is a primitive int, so find either returns the age class or throws, and
            // the object can be used right away.
            AgeClass ac = find(ageClassID, AgeClass.class, KnownExceptions.AGECLASS_ID_NOT_FOUND);
            // An age class of a different competition than the requested one is reported with the
            // same code as an unknown ID.
            checkCompetition(ac.getCompetition(), competitionID, KnownExceptions.AGECLASS_ID_NOT_FOUND);
            ageClass.value = ac.getSoapType();
            // The competition is taken from the age class itself, so this output is filled even
            // when competitionID was null.
            competition.value = ac.getCompetition().getSoapType();
            return null;
        });
    }

    @Override
    public List<AgeClassType> getAgeClasses(int competitionID, List<Integer> ageClassIDs) throws ApjRuntimeException {
        return read(() -> {
            Competition comp = find(competitionID, Competition.class, KnownExceptions.COMPETITION_NOT_FOUND);
            List<AgeClassType> result = new ArrayList<>();
            // The query is restricted to the competition, so IDs in ageClassIDs that belong to
            // other competitions simply match nothing.
            for (AgeClass ac : ppi().getDatabaseObjects(AgeClass.class, comp)) {
                // A null or empty list keeps every age class of the competition. IDs that match no
                // age class are ignored without error.
                if (ageClassIDs == null || ageClassIDs.isEmpty() || ageClassIDs.contains(ac.getId().getSoapId())) {
                    result.add(ac.getSoapType());
                }
            }
            return result;
        });
    }

    @Override
    public void getAthleteInfo(int athleteID, Integer competitionID, Integer teamID, Boolean shortInfo, Holder<AthleteType> athlete,
            Holder<CompetitionType> competition) throws ApjRuntimeException {
        read(() -> {
            // athleteID is primitive, so an unknown ID always ends in ATHLETE_ID_NOT_FOUND.
            Athlete ath = find(athleteID, Athlete.class, KnownExceptions.ATHLETE_ID_NOT_FOUND);
            checkCompetition(ath.getCompetition(), competitionID, KnownExceptions.ATHLETE_ID_NOT_FOUND);
            // A given teamID must match the athlete's team. An athlete without a team fails any
            // team filter and is reported as not found.
            if (!passes(teamID, ath.getTeam())) {
                throw new PersistenceException(KnownExceptions.ATHLETE_ID_NOT_FOUND);
            }
            // shortInfo may be null; Boolean.TRUE.equals treats null as false, so the full team
            // info is returned.
            athlete.value = getSoapType(ath, Boolean.TRUE.equals(shortInfo));
            competition.value = ath.getCompetition().getSoapType();
            return null;
        });
    }

    @Override
    public List<AthleteType> getAthletes(int competitionID, Integer ageClassID, Integer teamID, Integer clubID, Integer squadID,
            Integer disciplinID, Boolean shortInfo) throws ApjRuntimeException {
        return read(() -> {
            Competition comp = find(competitionID, Competition.class, KnownExceptions.COMPETITION_NOT_FOUND);
            // A null disciplinID yields null here, which switches off the starter filter below.
            Disciplin disc = find(disciplinID, Disciplin.class, KnownExceptions.DISC_ID_NOT_FOUND);
            // The starter set is built once, before the loop, so each athlete check is a single
            // set lookup.
            Set<Athlete> starters = disc == null ? null : getStarters(disc);
            List<AthleteType> result = new ArrayList<>();
            for (Athlete ath : ppi().getDatabaseObjects(Athlete.class, comp)) {
                // Age class filtering goes through the team, so an athlete without a team fails
                // any given age class filter.
                Team team = ath.getTeam();
                // Every given filter must pass, and each null filter passes. For example,
                // ageClassID 2 with every other filter null keeps the athletes whose team is in
                // age class 2, whatever their club or squad.
                if (passes(ageClassID, team == null ? null : team.getAgeClass()) && passes(teamID, team) && passes(clubID, ath.getClub())
                        && passes(squadID, ath.getSquad()) && (starters == null || starters.contains(ath))) {
                    result.add(getSoapType(ath, Boolean.TRUE.equals(shortInfo)));
                }
            }
            return result;
        });
    }

    /**
     * The athletes in the discipline lists of the discipline, alone or as members of a team entry.
     */
    private static Set<Athlete> getStarters(Disciplin disc) throws PersistenceException {
        // A set, so an athlete listed in several entries, or both alone and inside a team entry,
        // appears once.
        Set<Athlete> result = new HashSet<>();
        for (DiscListMapper mapper : ppi().getDiscListMappers(disc)) {
            // A team entry has no athlete of its own. Its members come only from the assigned
            // athletes below.
            if (mapper.getAthlete() != null) {
                result.add(mapper.getAthlete());
            }
            // Only team mappers carry assigned athletes. Any other mapper contributes at most its
            // own athlete.
            if (mapper instanceof DiscListTeamMapper) {
                result.addAll(((DiscListTeamMapper) mapper).getAssignedAthletes());
            }
        }
        return result;
    }

    /**
     * The athletes of the team that are registered for a discipline or already start in one.
     */
    @Override
    public List<AthleteType> getAthletesWithRegistrations(int teamID) throws ApjRuntimeException {
        return read(() -> {
            Team team = find(teamID, Team.class, KnownExceptions.TEAM_ID_NOT_FOUND);
            List<AthleteType> result = new ArrayList<>();
            for (Athlete ath : ppi().getAthletesOfTeam(team)) {
                // Three sources count: registrations, the athlete's own discipline list entries,
                // and membership in team entries. Any one non-empty result keeps the athlete; the
                // three are checked in order and the check stops at the first hit.
                if (!ppi().getRegistrations(ath).isEmpty() || !ppi().getDisciplinList(ath, Optional.empty()).isEmpty()
                        || !ppi().getDisciplinTeamMemberList(ath).isEmpty()) {
                    // Full info: the team keeps its squad info and athlete count.
                    result.add(getSoapType(ath, false));
                }
            }
            return result;
        });
    }

    @Override
    public CompetitionType getCompetitionInfo(int competitionID) throws ApjRuntimeException {
        // competitionID is primitive, so find returns an entity or throws, and the chained
        // getSoapType never sees null.
        return read(() -> find(competitionID, Competition.class, KnownExceptions.COMPETITION_NOT_FOUND).getSoapType());
    }

    @Override
    public List<CompetitionType> getCompetitions() throws ApjRuntimeException {
        return read(() -> {
            List<CompetitionType> result = new ArrayList<>();
            // Reads every competition with the same true flag the other operations use when no
            // competition restricts a query.
            for (Competition comp : ppi().getDatabaseObjects(Competition.class, true)) {
                result.add(comp.getSoapType());
            }
            return result;
        });
    }

    /**
     * The heats of the discipline in heat order, each as the list of its positions from 1 to the
     * highest one taken. A free position holds an athlete (a team, in a team discipline) with ID
     * 0. Entries not yet put into a heat are left out. The list version changes whenever an entry,
     * its heat or its position changes.
     */
    @Override
    public void getDisciplinParticipants(int disciplinID, Integer heatNo, boolean shortParticipantInfo,
            Holder<List<HeatParticipantsType>> heatList, Holder<LockType> participantsListLocked, Holder<Integer> maxParticipantsPerHeat,
            Holder<Integer> listVersion) throws ApjRuntimeException {
        read(() -> {
            // disciplinID is primitive, so an unknown ID throws DISC_ID_NOT_FOUND before any entry
            // is read.
            Disciplin disc = find(disciplinID, Disciplin.class, KnownExceptions.DISC_ID_NOT_FOUND);
            // Tree maps keep the heats, and the positions inside each heat, in ascending order.
            // The output loop below depends on that order.
            Map<Integer, TreeMap<Integer, VersionedParticipantsType>> heats = new TreeMap<>();
            int version = 0;
            // Every mapper adds to the version, including entries not yet in a heat and entries
            // dropped by heatNo. The version is therefore the same whether one heat or all heats
            // are asked for.
            for (DiscListMapper mapper : ppi().getDiscListMappers(disc)) {
                DisciplinList list = mapper.getDisciplineList();
                // summed, so the version does not depend on the order the entries are read in
                version += Objects.hash(mapper.getId(), list.getHeat(), list.getPosition());
                // An entry needs both a heat and a position to be placed. heatNo, when given,
                // keeps a single heat.
                if (list.getHeat() != null && list.getPosition() != null && (heatNo == null || heatNo.equals(list.getHeat()))) {
                    // Each position holds one entry: put replaces an earlier entry at the same
                    // heat and position.
                    heats.computeIfAbsent(list.getHeat(), h -> new TreeMap<>()).put(list.getPosition(),
                            getParticipant(mapper, shortParticipantInfo));
                }
            }
            List<HeatParticipantsType> result = new ArrayList<>();
            // Heats come out in ascending heat number because the outer map is a TreeMap. Each
            // heat present holds at least one entry, so lastKey below always has a value.
            for (Map.Entry<Integer, TreeMap<Integer, VersionedParticipantsType>> heat : heats.entrySet()) {
                HeatParticipantsType heatParticipants = new HeatParticipantsType();
                heatParticipants.setHeatNo(heat.getKey());
                // Positions run from 1 up to the highest taken one, not from the lowest. For
                // example, taken positions 2 and 4 give four items, with free positions at 1 and
                // 3.
                for (int position = 1; position <= heat.getValue().lastKey(); position++) {
                    VersionedParticipantsType participant = heat.getValue().get(position);
                    // isTeamResult decides whether a gap is shown as an empty team or as an empty
                    // athlete.
                    heatParticipants.getVersionedParticipants().add(participant != null ? participant : getFreePosition(disc.isTeamResult()));
                }
                result.add(heatParticipants);
            }
            heatList.value = result;
            participantsListLocked.value = disc.isParticipantsLocked() ? LockType.LOCKED : LockType.UNLOCKED;
            // The maximum is read from the discipline's SOAP type, so it matches what
            // getDisciplineInfo reports for the same discipline.
            maxParticipantsPerHeat.value = disc.getSoapType().getMaxParticipantsPerHeat();
            // The version is set even when no heat has entries, so clients can compare versions
            // for a discipline that has none yet.
            listVersion.value = version;
            return null;
        });
    }

    /**
     * An entry is an athlete entry when it has an athlete. Otherwise it is treated as a team
     * entry, and its team is dereferenced.
     */
    private static VersionedParticipantsType getParticipant(DiscListMapper mapper, boolean shortInfo) throws PersistenceException {
        VersionedParticipantsType result = new VersionedParticipantsType();
        if (mapper.getAthlete() != null) {
            result.setAthlete(getSoapType(mapper.getAthlete(), shortInfo));
        } else {
            TeamWithAthletesType team = new TeamWithAthletesType();
            // shortInfo is passed on to the team's SOAP type and to each assigned athlete alike.
            team.setTeam(mapper.getTeam().getSoapType(shortInfo));
            // The mapper's starter index becomes the sub-team index; null stays absent.
            team.setSubTeamIndex(toBigInteger(mapper.getStarterIndex()));
            // Only team mappers list members. Other team entries go out with an empty athlete
            // list.
            if (mapper instanceof DiscListTeamMapper) {
                for (Athlete athlete : ((DiscListTeamMapper) mapper).getAssignedAthletes()) {
                    team.getAthletes().add(getSoapType(athlete, shortInfo));
                }
            }
            result.setTeam(team);
        }
        return result;
    }

    /**
     * The empty texts keep the printed lists, which show free positions, free of nulls.
     */
    private static VersionedParticipantsType getFreePosition(boolean team) {
        // Builds a new object on each call, so one free position can be changed without affecting
        // another.
        VersionedParticipantsType result = new VersionedParticipantsType();
        if (team) {
            TeamWithAthletesType teamWithAthletes = new TeamWithAthletesType();
            TeamType teamType = new TeamType();
            // Only the name is set. The ID keeps its default value, which is the 0 the method's
            // caller documents for free positions.
            teamType.setName("");
            teamWithAthletes.setTeam(teamType);
            result.setTeam(teamWithAthletes);
        } else {
            AthleteType athlete = new AthleteType();
            AthleteNameType name = new AthleteNameType();
            name.setGivenName("");
            name.setSurName("");
            athlete.setName(name);
            // The gender is set to NOT_SPECIFIED rather than left null, next to the empty name
            // parts.
            athlete.setGender(GenderType.NOT_SPECIFIED);
            result.setAthlete(athlete);
        }
        return result;
    }

    @Override
    public List<DisciplineGroupType> getDisciplineGroups(int competitionID) throws ApjRuntimeException {
        return read(() -> {
            Competition comp = find(competitionID, Competition.class, KnownExceptions.COMPETITION_NOT_FOUND);
            // A linked set drops groups shared by several disciplines and keeps the order in which
            // each group is first met.
            Set<DisciplineGroup> groups = new LinkedHashSet<>();
            // Disciplines are sorted first, so the group order follows the disciplines' natural
            // order rather than the query order.
            for (Disciplin disc : sorted(ppi().getDatabaseObjects(Disciplin.class, comp))) {
                groups.addAll(ppi().getGroupsForDisciplin(disc));
            }
            List<DisciplineGroupType> result = new ArrayList<>();
            for (DisciplineGroup group : groups) {
                result.add(group.getSoapType());
            }
            return result;
        });
    }

    /**
     * Copies the input into a new list, so the caller's collection is left unchanged.
     */
    private static <T extends Comparable<? super T>> List<T> sorted(Collection<T> items) {
        List<T> result = new ArrayList<>(items);
        // sort(null) uses the natural ordering from T's compareTo.
        result.sort(null);
        return result;
    }

    @Override
    public void getDisciplineInfo(int disciplinID, Integer competitionID, Boolean shortInfo, Holder<DisciplineType> disciplin,
            Holder<CompetitionType> competition) throws ApjRuntimeException {
        read(() -> {
            // As in getAgeClassInfo, the primitive ID always resolves or throws, and a discipline
            // of another competition counts as not found.
            Disciplin disc = find(disciplinID, Disciplin.class, KnownExceptions.DISC_ID_NOT_FOUND);
            checkCompetition(disc.getCompetition(), competitionID, KnownExceptions.DISC_ID_NOT_FOUND);
            disciplin.value = disc.getSoapType();
            competition.value = disc.getCompetition().getSoapType();
            return null;
        });
    }

    /**
     * All flags false and no sorting while the discipline has no settings of its own.
     */
    @Override
    public DisciplineDistributionSettingsType getDisciplineParticipantsDistributionSettings(int disciplinID) throws ApjRuntimeException {
        return read(() -> {
            Disciplin disc = find(disciplinID, Disciplin.class, KnownExceptions.DISC_ID_NOT_FOUND);
            // This is null when the discipline has no settings. The new result then keeps its
            // default values.
            ParticipantsSettings settings = ppi().getParticipantsSettings(disc);
            DisciplineDistributionSettingsType result = new DisciplineDistributionSettingsType();
            if (settings != null) {
                result.setGenderGroup(settings.isGenderGroup());
                result.setTeamGroup(settings.isTeamGroup());
                result.setAgeClassGroup(settings.isAgeClassGroup());
                result.setFillFastedHeats(settings.isFillFastestHeats());
                result.setSorting(settings.getSorting());
            }
            return result;
        });
    }

    /**
     * One entry per place (the given ones, else all of the competition) with the schedule items
     * held there in time order; each item lists all its places and the items linked with it.
     */
    @Override
    public List<DisciplinePlaceScheduleType> getDisciplinePlaceSchedules(Integer competitionID, List<Integer> disciplinePlaceIDs)
            throws ApjRuntimeException {
        return read(() -> {
            // competitionID is an Integer here, so null means places of all competitions.
            Competition comp = find(competitionID, Competition.class, KnownExceptions.COMPETITION_NOT_FOUND);
            List<DisciplinePlace> places = new ArrayList<>();
            // Explicit place IDs take precedence over the competition. Each ID must name a place,
            // or DISC_PLACE_NOT_FOUND ends the whole call.
            if (disciplinePlaceIDs != null && !disciplinePlaceIDs.isEmpty()) {
                for (Integer placeID : disciplinePlaceIDs) {
                    places.add(find(placeID, DisciplinePlace.class, KnownExceptions.DISC_PLACE_NOT_FOUND));
                }
            } else if (comp != null) {
                places.addAll(ppi().getDatabaseObjects(DisciplinePlace.class, comp));
            } else {
                places.addAll(ppi().getDatabaseObjects(DisciplinePlace.class, true));
            }
            // One cache for the whole call, shared by all places, so the items of a competition
            // are queried at most once.
            ScheduleItems scheduleItems = new ScheduleItems();
            List<DisciplinePlaceScheduleType> result = new ArrayList<>();
            for (DisciplinePlace place : sorted(places)) {
                // Places given by ID that belong to another competition than competitionID are
                // dropped here rather than reported.
                if (passes(competitionID, place.getCompetition())) {
                    DisciplinePlaceScheduleType schedule = new DisciplinePlaceScheduleType();
                    schedule.setDisciplinePlace(place.getLightSoapType());
                    // Each item is linked against all items of its own competition, taken from the
                    // shared cache.
                    schedule.getScheduleItems().addAll(scheduleItems.getSoapTypes(ppi().getScheduleItemsForDisciplinePlace(place)));
                    result.add(schedule);
                }
            }
            return result;
        });
    }

    /**
     * Schedule items as SOAP types, linked with the items of their competition.
     */
    private static class ScheduleItems {

        /**
         * Keyed by competition and filled lazily by getItems. The map lives only as long as its
         * ScheduleItems instance, and each operation creates a new one.
         */
        private final Map<Competition, List<SquadScheduleItem>> itemsOfCompetition = new HashMap<>();

        /**
         * The item's SOAP type receives the list of all items of its competition, from which it
         * picks the items linked with it.
         */
        ScheduleItemType getSoapType(SquadScheduleItem item) throws PersistenceException {
            return item.getSoapType(getItems(getCompetition(item)));
        }

        /**
         * In time order, items without time last.
         */
        List<ScheduleItemType> getSoapTypes(Collection<SquadScheduleItem> items) throws PersistenceException {
            List<ScheduleItemType> result = new ArrayList<>();
            for (SquadScheduleItem item : items) {
                result.add(getSoapType(item));
            }
            // Sorts by time, with items without a time last. Equal times are ordered by schedule
            // item ID, so the order does not depend on the input. For example, item 8 at ten, item
            // 3 at ten and item 5 without time come out as 3, 8, 5.
            result.sort(Comparator.comparing((ScheduleItemType item) -> item.getTime() == null ? null : item.getTime().toGregorianCalendar().getTime(),
                    Comparator.nullsLast(Comparator.<Date>naturalOrder())).thenComparingInt(ScheduleItemType::getScheduleItemId));
            return result;
        }

        List<SquadScheduleItem> getItems(Competition competition) throws PersistenceException {
            // The items of a competition are queried on first use and reused for every later item
            // of that competition.
            List<SquadScheduleItem> items = itemsOfCompetition.get(competition);
            if (items == null) {
                items = new ArrayList<>(ppi().getScheduleItemsForComp(competition));
                itemsOfCompetition.put(competition, items);
            }
            return items;
        }

        static Competition getCompetition(SquadScheduleItem item) throws PersistenceException {
            // An item with a squad takes the squad's competition. Otherwise it takes the
            // competition of its first discipline place, so an item without a squad needs at least
            // one place.
            return item.getSquad() != null ? item.getSquad().getCompetition() : item.getDisciplinePlace().get(0).getCompetition();
        }
    }

    @Override
    public List<DisciplinePlaceType> getDisciplinePlaces(int competitionID, Integer disciplinID, Integer ageClassID) throws ApjRuntimeException {
        return read(() -> {
            Competition comp = find(competitionID, Competition.class, KnownExceptions.COMPETITION_NOT_FOUND);
            List<DisciplinePlaceType> result = new ArrayList<>();
            for (DisciplinePlace place : sorted(ppi().getDatabaseObjects(DisciplinePlace.class, comp))) {
                // With neither filter every place is kept, even one with no disciplines. With a
                // filter, a place is kept when at least one of its disciplines passes both
                // filters.
                boolean held = disciplinID == null && ageClassID == null;
                for (Disciplin disc : ppi().getDisciplinesForPlace(place)) {
                    // For example, disciplinID 9 alone keeps the places where discipline 9 is
                    // held. ageClassID 2 alone keeps places holding any discipline of age class 2.
                    held |= passes(disciplinID, disc) && passes(ageClassID, disc.getAgeClass());
                }
                if (held) {
                    result.add(place.getSoapType());
                }
            }
            return result;
        });
    }

    /**
     * One entry per place of the selected discipline-place assignments, with the schedule items
     * on them in time order. The places of an item are cut down to the selected assignments, so
     * the schedule of a discipline shows only the discipline's own heats and places.
     */
    @Override
    public List<DisciplineScheduleItemType> getDisciplineSchedule(Integer competitionID, Integer disciplinID, Integer disciplinePlaceID)
            throws ApjRuntimeException {
        return read(() -> {
            Competition comp = find(competitionID, Competition.class, KnownExceptions.COMPETITION_NOT_FOUND);
            Disciplin disc = find(disciplinID, Disciplin.class, KnownExceptions.DISC_ID_NOT_FOUND);
            // Each null ID gives null here, so all three filters are optional, while a given but
            // unknown ID fails the call.
            DisciplinePlace place = find(disciplinePlaceID, DisciplinePlace.class, KnownExceptions.DISC_PLACE_NOT_FOUND);
            Collection<DisciplinePlaceDisciplineMapper> mappers;
            // The narrowest given entity picks the query: discipline, then place, then
            // competition, then all mappers. The remaining filters are applied in the loop below.
            if (disc != null) {
                mappers = ppi().getPlacesForDiscipline(disc);
            } else if (place != null) {
                mappers = ppi().getDisciplineMappersForPlace(place);
            } else if (comp != null) {
                mappers = ppi().getDisciplineMappersForComp(comp);
            } else {
                mappers = ppi().getDatabaseObjects(DisciplinePlaceDisciplineMapper.class, true);
            }
            // The TreeMap orders places by their natural order, which is also the order of the
            // output entries.
            Map<DisciplinePlace, List<DisciplinePlaceDisciplineMapper>> byPlace = new TreeMap<>();
            for (DisciplinePlaceDisciplineMapper mapper : mappers) {
                // Applies the place and competition filters. A discipline filter, when given,
                // already chose the query itself.
                if (passes(disciplinePlaceID, mapper.getDisciplinePlace()) && passes(competitionID, mapper.getCompetition())) {
                    byPlace.computeIfAbsent(mapper.getDisciplinePlace(), p -> new ArrayList<>()).add(mapper);
                }
            }
            ScheduleItems scheduleItems = new ScheduleItems();
            List<DisciplineScheduleItemType> result = new ArrayList<>();
            for (Map.Entry<DisciplinePlace, List<DisciplinePlaceDisciplineMapper>> entry : byPlace.entrySet()) {
                // A set, since one schedule item can lie on several of the selected mappers of the
                // same place.
                Set<SquadScheduleItem> items = new HashSet<>();
                // The SOAP IDs of the selected mappers, which are compared with the IDs of the
                // places listed in each item.
                Set<Integer> mapperIds = new HashSet<>();
                for (DisciplinePlaceDisciplineMapper mapper : entry.getValue()) {
                    items.addAll(ppi().getScheduleItemsForPlace(mapper));
                    mapperIds.add(mapper.getId().getSoapId());
                }
                DisciplineScheduleItemType schedule = new DisciplineScheduleItemType();
                schedule.setDisciplinePlace(entry.getKey().getLightSoapType());
                for (ScheduleItemType item : scheduleItems.getSoapTypes(items)) {
                    // Cuts each item's place list down to the selected mappers. For example, an
                    // item on mappers 4 and 7, with only mapper 4 selected, keeps just 4.
                    item.getDisciplinePlace().removeIf(p -> !mapperIds.contains(p.getId()));
                    schedule.getScheduleItems().add(item);
                }
                result.add(schedule);
            }
            return result;
        });
    }

    @Override
    public List<DisciplineType> getDisciplines(Integer competitionID, Integer disciplineGroupID, Integer ageClassID) throws ApjRuntimeException {
        return read(() -> {
            Competition comp = find(competitionID, Competition.class, KnownExceptions.COMPETITION_NOT_FOUND);
            DisciplineGroup group = find(disciplineGroupID, DisciplineGroup.class, KnownExceptions.DISC_GROUP_NOT_FOUND);
            // All three IDs are optional; a given but unknown ID throws its own not-found code.
            AgeClass ac = find(ageClassID, AgeClass.class, KnownExceptions.AGECLASS_ID_NOT_FOUND);
            Collection<Disciplin> discs;
            // As in getDisciplineSchedule, the narrowest given entity chooses the query. The
            // competition and age class filters below still apply, so a group together with an age
            // class keeps only the group's disciplines of that class.
            if (group != null) {
                discs = group.getDisciplines();
            } else if (ac != null) {
                discs = ppi().getDisciplinsForAgeClass(ac);
            } else if (comp != null) {
                discs = ppi().getDatabaseObjects(Disciplin.class, comp);
            } else {
                discs = ppi().getDatabaseObjects(Disciplin.class, true);
            }
            List<DisciplineType> result = new ArrayList<>();
            // Disciplines are sorted by their natural order before filtering.
            for (Disciplin disc : sorted(discs)) {
                if (passes(competitionID, disc.getCompetition()) && passes(ageClassID, disc.getAgeClass())) {
                    result.add(disc.getSoapType());
                }
            }
            return result;
        });
    }

    @Override
    public List<GlobalParametersType> getGlobalParameters(int competitionID) throws ApjRuntimeException {
        return read(() -> {
            Competition comp = find(competitionID, Competition.class, KnownExceptions.COMPETITION_NOT_FOUND);
            List<GlobalParametersType> result = new ArrayList<>();
            // Parameters come in query order, and each key and value is copied to a new SOAP
            // object as it is.
            for (GlobalParameter param : ppi().getDatabaseObjects(GlobalParameter.class, comp)) {
                GlobalParametersType type = new GlobalParametersType();
                type.setKey(param.getKey());
                type.setValue(param.getValue());
                result.add(type);
            }
            return result;
        });
    }

    /**
     * The providers may be disciplines or aggregators (standing for the disciplines below them).
     * One entry per discipline, heat and first missing attempt, with the positions of the
     * participants in the heat whose results end before that attempt.
     */
    @Override
    public List<MissingResultType> getMissingResults(List<Integer> resultProviderIDs, Integer heatNo) throws ApjRuntimeException {
        return read(() -> {
            // A linked set reports a discipline reached through several providers or aggregators
            // only once, in the order it is first reached.
            Set<Disciplin> discs = new LinkedHashSet<>();
            // resultProviderIDs must not be null. Every ID must name a provider, or the whole call
            // fails with PROVIDER_ID_NOT_FOUND.
            for (Integer providerID : resultProviderIDs) {
                ResultProvider provider = ppi().getResultProvider(new ID(providerID));
                if (provider == null) {
                    throw new PersistenceException(KnownExceptions.PROVIDER_ID_NOT_FOUND);
                }
                collectDisciplines(provider, discs);
            }
            List<MissingResultType> result = new ArrayList<>();
            for (Disciplin disc : discs) {
                addMissingResults(disc, heatNo, result);
            }
            return result;
        });
    }

    private static void collectDisciplines(ResultProvider provider, Set<Disciplin> discs) throws PersistenceException {
        // Anything that is not a discipline is cast to an aggregator. Its connected inputs are
        // followed recursively until disciplines are reached.
        if (provider instanceof Disciplin) {
            discs.add((Disciplin) provider);
        } else {
            for (ResultProvider input : ppi().getConnectedResAggInputs((ResultAggregator) provider)) {
                collectDisciplines(input, discs);
            }
        }
    }

    private static void addMissingResults(Disciplin disc, Integer heatNo, List<MissingResultType> result) throws PersistenceException {
        // Maps each participant key to the attempt numbers that already have a result in this
        // discipline.
        Map<String, Set<Integer>> attemptsWithResult = new HashMap<>();
        for (ResultMapper mapper : ppi().getResultMappers(disc)) {
            attemptsWithResult.computeIfAbsent(participantKey(mapper.getAthlete(), mapper.getTeam(), mapper.getStarterIndex()),
                    k -> new HashSet<>()).add(mapper.getResult().getAttempt());
        }
        // heat -> first missing attempt -> positions
        Map<Integer, Map<Integer, Set<Integer>>> missing = new TreeMap<>();
        // Walks the discipline list entries, the same source getDisciplinParticipants reads, so
        // the reported positions match the heat lists.
        for (DiscListMapper mapper : ppi().getDiscListMappers(disc)) {
            DisciplinList list = mapper.getDisciplineList();
            // Skips entries without a heat or position, and entries of other heats when heatNo is
            // given.
            if (list.getHeat() == null || list.getPosition() == null || (heatNo != null && !heatNo.equals(list.getHeat()))) {
                continue;
            }
            // A participant without any result gets the empty set, so its first missing attempt is
            // 1.
            Set<Integer> attempts = attemptsWithResult.getOrDefault(participantKey(mapper.getAthlete(), mapper.getTeam(), mapper.getStarterIndex()),
                    Set.of());
            // Only the first missing attempt counts. For example, with max attempts 3 and results
            // for attempts 1 and 3, attempt 2 is reported. With all attempts present nothing is
            // added, and with max attempts 0 nothing is ever reported.
            for (int attempt = 1; attempt <= disc.getMaxAttempts(); attempt++) {
                if (!attempts.contains(attempt)) {
                    missing.computeIfAbsent(list.getHeat(), h -> new TreeMap<>()).computeIfAbsent(attempt, a -> new TreeSet<>())
                            .add(list.getPosition());
                    break;
                }
            }
        }
        // The discipline's SOAP type is built once and shared by all its entries, and not at all
        // when nothing is missing.
        DisciplineType discType = missing.isEmpty() ? null : disc.getSoapType();
        // Entries come out by heat, then by first missing attempt, with ascending positions, since
        // all three levels are sorted collections.
        for (Map.Entry<Integer, Map<Integer, Set<Integer>>> heat : missing.entrySet()) {
            for (Map.Entry<Integer, Set<Integer>> group : heat.getValue().entrySet()) {
                MissingResultType missingResult = new MissingResultType();
                missingResult.setDiscipline(discType);
                missingResult.setHeatNo(heat.getKey());
                missingResult.getHeatPositions().addAll(group.getValue());
                MissingResultType.ParticipantGroup participantGroup = new MissingResultType.ParticipantGroup();
                participantGroup.setFirstMissingAttempt(group.getKey());
                missingResult.setParticipantGroup(participantGroup);
                result.add(missingResult);
            }
        }
    }

    /**
     * The same participant key for discipline list entries and result assignments: the athlete,
     * or the team, with the starter index.
     */
    private static String participantKey(Athlete athlete, Team team, Integer starterIndex) {
        // Builds A or T, then the ID's string form, a colon and the starter index, where null
        // prints as null. The prefixes keep an athlete and a team with equal IDs apart. Both
        // callers in addMissingResults build keys the same way, so result assignments and list
        // entries match.
        return (athlete != null ? "A" + athlete.getId() : "T" + (team == null ? null : team.getId())) + ":" + starterIndex;
    }

    /**
     * A single entry holding the discipline-place assignments of the competition (of the age
     * class's disciplines, when given).
     */
    @Override
    public List<SquadDisciplinePlaceType> getPossibleDisciplinePlaces(int competitionID, Integer ageClassID) throws ApjRuntimeException {
        return read(() -> {
            Competition comp = find(competitionID, Competition.class, KnownExceptions.COMPETITION_NOT_FOUND);
            SquadDisciplinePlaceType places = new SquadDisciplinePlaceType();
            // Mappers are sorted by their natural order.
            for (DisciplinePlaceDisciplineMapper mapper : sorted(ppi().getDisciplineMappersForComp(comp))) {
                // The age class is read through the mapper's discipline.
                if (passes(ageClassID, mapper.getDiscipline().getAgeClass())) {
                    places.getDisciplinePlaces().add(mapper.getSoapType());
                }
            }
            List<SquadDisciplinePlaceType> result = new ArrayList<>();
            // Always exactly one entry, even when it holds no places.
            result.add(places);
            return result;
        });
    }

    @Override
    public ResultAggregatorInstanceType getResultAggregator(int resultAggregatorID) throws ApjRuntimeException {
        // The primitive ID resolves or throws AGG_ID_NOTFOUND, so getSoapType is never called on
        // null.
        return read(() -> find(resultAggregatorID, ResultAggregator.class, KnownExceptions.AGG_ID_NOTFOUND).getSoapType());
    }

    /**
     * The result table of a discipline or aggregator. The rows are ordered by their best value
     * (the lowest where lower values rank higher, as for times, else the highest, as for
     * distances); every result of a row carries the row's rank, equal values share a rank, and
     * rows without any value come last without rank.
     */
    @Override
    public void getResultTable(int resultProviderID, Holder<ResultTableType> resultTableType, Holder<List<AssignedResultType>> results)
            throws ApjRuntimeException {
        read(() -> {
            // The provider may be a discipline or an aggregator; an unknown ID fails the call.
            ResultProvider provider = ppi().getResultProvider(new ID(resultProviderID));
            if (provider == null) {
                throw new PersistenceException(KnownExceptions.PROVIDER_ID_NOT_FOUND);
            }
            ResultTable table = provider.getResultTable();
            AggregatorInterface format = provider.getOutputFormat();
            ResultUnit unit = format.getUnit();
            // The unit decides when present. Without a unit, only distance results rank higher
            // values higher, and every other result type ranks lower values higher.
            boolean lowerValuesRankHigher = unit != null ? unit.lowerValuesAreBetterRank()
                    : !Result.ResultType.DISTANCE.equals(format.getResultType());
            ResultTableType type = new ResultTableType();
            type.setResultsPerRow(table.getNumberOfResultsInRows());
            type.setTeam(table.isTeamResult());
            type.setLowerValuesAreHigherRanked(lowerValuesRankHigher);
            type.setResultUnitPattern(unit == null ? null : unit.getPatternString());
            type.setAllInputsComplete(table.isAllInputsComplete());
            resultTableType.value = type;
            // Only disciplines get padding for missing attempts. Aggregators pass 0, so their rows
            // keep just the results they have.
            results.value = getRankedResults(table.getResultRows(), lowerValuesRankHigher,
                    provider instanceof Disciplin ? table.getNumberOfResultsInRows() : 0);
            return null;
        });
    }

    /**
     * With attempts above 0 (a discipline), a row gives one result per attempt: an attempt without
     * result comes as the empty result (id 1).
     */
    private static List<AssignedResultType> getRankedResults(List<ResultTableRow> rows, boolean lowerValuesRankHigher, int attempts) {
        // LinkedHashMap keeps the input row order, and the stable sort below keeps that order
        // among rows with equal values.
        Map<ResultTableRow, Double> values = new LinkedHashMap<>();
        for (ResultTableRow row : rows) {
            // Only results whose type uses its value count, and a row without any such result has
            // no best value. For example, with lower values ranking higher, values 12.3 and 11.9
            // give 11.9.
            OptionalDouble best = row.getResults().stream().filter(r -> r.getResultType().isValueUsed()).mapToDouble(Result::getResultValue)
                    .reduce(lowerValuesRankHigher ? Math::min : Math::max);
            values.put(row, best.isPresent() ? best.getAsDouble() : null);
        }
        List<ResultTableRow> sortedRows = new ArrayList<>(values.keySet());
        // nullsLast puts rows without a best value at the end. List.sort is stable, so rows with
        // equal values stay in their input order.
        sortedRows.sort(Comparator.comparing(values::get,
                Comparator.nullsLast(lowerValuesRankHigher ? Comparator.<Double>naturalOrder() : Comparator.<Double>reverseOrder())));
        List<AssignedResultType> result = new ArrayList<>();
        // Ranks count participants: the rows of one participant (a team's rows in an aggregator)
        // all take the rank of its best row.
        Map<List<Object>, Integer> participantRanks = new HashMap<>();
        // Counts the distinct participants ranked so far, which gives ranks with gaps: after two
        // participants tied at rank 1, the next one gets rank 3.
        int participants = 0;
        Integer lastRank = null;
        Double lastValue = null;
        for (int i = 0; i < sortedRows.size(); i++) {
            ResultTableRow row = sortedRows.get(i);
            Double value = values.get(row);
            // Arrays.asList gives a key with element-wise equals and hashCode, identifying a
            // participant by athlete ID, team IDs and sub-team index.
            List<Object> participant = Arrays.asList(row.getAthleteID(), row.getTeamIds(), row.getSubTeamIndex());
            Integer rank = participantRanks.get(participant);
            // A row without a value gets no rank, even when its participant was already ranked
            // through another row.
            if (value == null) {
                rank = null;
            } else if (rank == null) {
                participants++;
                if (!value.equals(lastValue)) {
                    lastRank = participants;
                }
                lastValue = value;
                rank = lastRank;
                participantRanks.put(participant, rank);
            }
            // Pads the row to one result per attempt, keeping attempt order, before the results
            // are converted.
            List<Result> rowResults = withEmptyAttempts(row.getResults(), attempts);
            for (int index = 0; index < rowResults.size(); index++) {
                Result res = rowResults.get(index);
                AssignedResultType assigned = getSoapType(res);
                // results made by aggregators have no attempt of their own: their place in the row
                assigned.setAttempt(res.getAttempt() > 0 ? res.getAttempt() : index + 1);
                // Every result of the row carries the row's rank, or null for an unranked row.
                assigned.setRank(rank);
                assigned.setAthleteId(row.getAthleteID() == null ? null : row.getAthleteID().getSoapId());
                for (ID teamId : row.getTeamIds()) {
                    assigned.getTeamId().add(teamId.getSoapId());
                }
                assigned.setSubTeamIndex(toBigInteger(row.getSubTeamIndex()));
                result.add(assigned);
            }
        }
        return result;
    }

    /**
     * Expects the results in attempt order, and inserts an empty result wherever attempt k is not
     * at index k-1. For example, with 3 attempts, results for attempts 1 and 3 become 1, empty 2,
     * 3. Results beyond the last attempt stay at the end.
     */
    private static List<Result> withEmptyAttempts(List<Result> results, int attempts) {
        List<Result> filled = new ArrayList<>(results);
        for (int attempt = 1; attempt <= attempts; attempt++) {
            if (filled.size() < attempt || filled.get(attempt - 1).getAttempt() != attempt) {
                filled.add(attempt - 1, Result.emptyResult(attempt));
            }
        }
        return filled;
    }

    /**
     * The value goes to the field of its type: distances in meters, times (and penalties) in
     * seconds, ranks, and infos by their index.
     */
    private static AssignedResultType getSoapType(Result res) {
        AssignedResultType result = new AssignedResultType();
        result.setResultId(res.getId().getSoapId());
        // Maps by constant name, so every result type needs a ResultValueType constant of the same
        // name, or valueOf throws.
        result.setType(ResultValueType.valueOf(res.getResultType().name()));
        double value = res.getResultValue();
        switch (res.getResultType()) {
        case DISTANCE:
            result.setDistanceInMeter(value);
            break;
        case RANK:
            // Ranks are stored as doubles and truncated to int.
            result.setRank((int) value);
            break;
        case INFO:
            // The value is used as an index into ResultInfo's constants.
            result.setInfo(ResultInfo.values()[(int) value]);
            break;
        // These types set no value field; only the type above is sent.
        case INFO_STRING:
        case TIME_DISQ:
        case DISTANCE_DISQ:
            break;
        default:
            // Every other type, times included, goes to the seconds field.
            result.setTimeInSeconds(value);
            break;
        }
        return result;
    }

    /**
     * With short info, the linked items are left out.
     */
    @Override
    public void getScheduleItemInfo(int scheduleItemID, boolean shortInfo, Holder<ScheduleItemType> scheduleItem,
            Holder<CompetitionType> competition) throws ApjRuntimeException {
        read(() -> {
            // The primitive ID always resolves or throws SCHEDULE_ITEM_NOT_FOUND.
            SquadScheduleItem item = find(scheduleItemID, SquadScheduleItem.class, KnownExceptions.SCHEDULE_ITEM_NOT_FOUND);
            Competition comp = ScheduleItems.getCompetition(item);
            // Short info passes only the item itself as its competition's items, so nothing else
            // can be linked. Full info loads all items of the competition through a new cache.
            scheduleItem.value = shortInfo ? item.getSoapType(List.of(item)) : new ScheduleItems().getSoapType(item);
            competition.value = comp.getSoapType();
            return null;
        });
    }

    @Override
    public SquadType getSquadInfo(int squadID) throws ApjRuntimeException {
        // The primitive ID resolves or throws SQUAD_NOT_FOUND before the SOAP type is built.
        return read(() -> find(squadID, Squad.class, KnownExceptions.SQUAD_NOT_FOUND).getSoapType());
    }

    /**
     * One entry per squad that has schedule items (squad null for the items without squad), with
     * its items in time order.
     */
    @Override
    public List<SquadScheduleItemType> getSquadSchedule(int competitionID, Integer squadID) throws ApjRuntimeException {
        return read(() -> {
            Competition comp = find(competitionID, Competition.class, KnownExceptions.COMPETITION_NOT_FOUND);
            ScheduleItems scheduleItems = new ScheduleItems();
            // squad ID (0 for none) -> its items
            Map<Integer, SquadScheduleItemType> bySquad = new LinkedHashMap<>();
            // Takes all items of the competition in time order, so each squad's items stay in time
            // order and squads appear in the order of their first item.
            for (ScheduleItemType item : scheduleItems.getSoapTypes(scheduleItems.getItems(comp))) {
                SquadType squad = item.getSquad();
                // With squadID given, items without a squad are dropped.
                if (squadID == null || (squad != null && squad.getSquadId() == squadID)) {
                    // Items without a squad collect under key 0 with a null squad.
                    SquadScheduleItemType schedule = bySquad.computeIfAbsent(squad == null ? 0 : squad.getSquadId(), id -> {
                        SquadScheduleItemType squadSchedule = new SquadScheduleItemType();
                        squadSchedule.setSquad(squad);
                        return squadSchedule;
                    });
                    schedule.getScheduleItems().add(item);
                }
            }
            return new ArrayList<>(bySquad.values());
        });
    }

    /**
     * The squads in their order index; duplicateSquadCustomNames gets one entry per custom name
     * that several of the squads share.
     */
    @Override
    public void getSquads(int competitionID, Integer ageClassID, Integer disciplinID, Holder<List<SquadType>> squads,
            Holder<List<DuplicateSquadCustomNamesType>> duplicateSquadCustomNames) throws ApjRuntimeException {
        read(() -> {
            Competition comp = find(competitionID, Competition.class, KnownExceptions.COMPETITION_NOT_FOUND);
            Disciplin disc = find(disciplinID, Disciplin.class, KnownExceptions.DISC_ID_NOT_FOUND);
            // The discipline, when given, chooses the squads. The competition filter below still
            // applies, so a discipline of another competition yields no squads.
            List<Squad> candidates = disc != null ? ppi().getSquadsForDisciplin(disc) : ppi().getDatabaseObjects(Squad.class, comp);
            // Sorts the queried list in place by order index, which gives the output order.
            candidates.sort(Comparator.comparing(Squad::getOrderIndex));
            List<SquadType> result = new ArrayList<>();
            // Counts custom names over the kept squads only. Null and empty names are not counted.
            Map<String, Integer> customNames = new HashMap<>();
            for (Squad squad : candidates) {
                if (passes(competitionID, squad.getCompetition()) && passes(ageClassID, squad.getAgeClass())) {
                    SquadType squadType = squad.getSoapType();
                    result.add(squadType);
                    if (squadType.getCustomName() != null && !squadType.getCustomName().isEmpty()) {
                        customNames.merge(squadType.getCustomName(), 1, Integer::sum);
                    }
                }
            }
            squads.value = result;
            // Names counted more than once become entries. Their order follows the hash map and is
            // not defined.
            duplicateSquadCustomNames.value = customNames.entrySet().stream().filter(entry -> entry.getValue() > 1)
                    .map(entry -> {
                        DuplicateSquadCustomNamesType duplicate = new DuplicateSquadCustomNamesType();
                        duplicate.setCustomName(entry.getKey());
                        return duplicate;
                    }).collect(Collectors.toCollection(ArrayList::new));
            return null;
        });
    }

    /**
     * Teams of the age class, else of the competition, else all; then filtered by every given ID
     * (club: the billing club).
     */
    @Override
    public List<TeamType> getTeams(Integer competitionID, Integer ageClassID, Integer clubID, Integer squadID) throws ApjRuntimeException {
        return read(() -> {
            Competition comp = find(competitionID, Competition.class, KnownExceptions.COMPETITION_NOT_FOUND);
            AgeClass ac = find(ageClassID, AgeClass.class, KnownExceptions.AGECLASS_ID_NOT_FOUND);
            List<Team> teams = new ArrayList<>();
            // The age class, when given, chooses the teams, and the competition is used only
            // without one.
            if (ac != null) {
                teams.addAll(ppi().getTeamsOfAgeClass(ac));
            } else if (comp != null) {
                teams.addAll(ppi().getTeamsOfCompetition(comp));
            } else {
                teams.addAll(ppi().getDatabaseObjects(Team.class, true));
            }
            // Sorts by the raw ID value, so the output order does not depend on the query.
            teams.sort(Comparator.comparing(team -> team.getId().getValue()));
            List<TeamType> result = new ArrayList<>();
            for (Team team : teams) {
                // The club filter checks the team's billing club, and the squad filter checks the
                // team's own squad.
                if (passes(competitionID, team.getCompetition()) && passes(clubID, team.getBillingClub()) && passes(squadID, team.getSquad())) {
                    result.add(team.getSoapType());
                }
            }
            return result;
        });
    }

    /**
     * null when nothing is stored; a null associated ID stands for 0.
     */
    @Override
    public String getUiInfo(String key, Integer assotiatedId) throws ApjRuntimeException {
        // The key is passed on unchanged; only the associated ID gets the 0 default.
        return read(() -> ppi().getUiInfo(key, new ID(assotiatedId == null ? 0 : assotiatedId)));
    }

    /**
     * The stored values for the keys, leaving out keys without value. A key without name stands
     * for all values stored for its associated ID (null for 0).
     */
    @Override
    public List<UiInfoKeyValuePair> getUiInfos(List<UiInfoKey> keys) throws ApjRuntimeException {
        return read(() -> {
            List<UiInfoKeyValuePair> result = new ArrayList<>();
            for (UiInfoKey key : keys) {
                // A null associated ID in a key is resolved the same way as in getUiInfo.
                ID associatedId = new ID(key.getAssotiatedId() == null ? 0 : key.getAssotiatedId());
                // A key without a name expands to every stored pair for its associated ID, in
                // query order.
                if (key.getKey() == null) {
                    for (UiInfo info : ppi().getUiInfos(associatedId)) {
                        result.add(getUiInfoPair(info.getInfoKey(), associatedId, info.getInfoValue()));
                    }
                } else {
                    String value = ppi().getUiInfo(key.getKey(), associatedId);
                    if (value != null) {
                        result.add(getUiInfoPair(key.getKey(), associatedId, value));
                    }
                }
            }
            return result;
        });
    }

    private static UiInfoKeyValuePair getUiInfoPair(String key, ID associatedId, String value) {
        UiInfoKey infoKey = new UiInfoKey();
        infoKey.setKey(key);
        // The answer carries the SOAP form of the resolved ID, not the value from the request.
        infoKey.setAssotiatedId(associatedId.getSoapId());
        UiInfoKeyValuePair result = new UiInfoKeyValuePair();
        result.setKey(infoKey);
        result.setValue(value);
        return result;
    }

    /**
     * One entry per team with warnings; teams without any are left out.
     */
    @Override
    public List<TeamAssignmentWarningsType> validateTeamDisciplineParticipations(List<Integer> teamIDs) throws ApjRuntimeException {
        return read(() -> {
            List<TeamAssignmentWarningsType> result = new ArrayList<>();
            // teamIDs must not be null. Each ID must name a team, or the whole call fails with
            // TEAM_ID_NOT_FOUND.
            for (Integer teamID : teamIDs) {
                Team team = find(teamID, Team.class, KnownExceptions.TEAM_ID_NOT_FOUND);
                // A new validator for each team produces that team's warnings.
                List<AssignmentWarningType> warnings = new TeamParticipationValidator(team).validate();
                if (!warnings.isEmpty()) {
                    TeamAssignmentWarningsType teamWarnings = new TeamAssignmentWarningsType();
                    teamWarnings.setTeam(team.getSoapType());
                    teamWarnings.getWarnings().addAll(warnings);
                    result.add(teamWarnings);
                }
            }
            return result;
        });
    }
}
