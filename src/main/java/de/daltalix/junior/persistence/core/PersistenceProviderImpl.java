/*
 * Everything here goes through em(write), which runs checkTransaction and then hands out the
 * entity manager of the thread's client transaction or, failing that, of its own transaction. The
 * query helper builds typed JPQL queries on that manager from pairs of names and values. The
 * entity-specific methods only combine these. Lookups copy query results into sets or lists,
 * creators check for an equal existing object before persisting, and removals delete dependent
 * mappers before the object they refer to. Methods that change in-memory collections call
 * checkTransaction themselves, since they touch no entity manager.
 */
package de.daltalix.junior.persistence.core;

import de.daltalix.Main;
import de.daltalix.daltalix.junior.ResultAssignmentType;
import de.daltalix.daltalix.junior.SquadAssignmentType;
import de.daltalix.exceptions.ApjRuntimeException;
import de.daltalix.exceptions.KnownExceptions;
import de.daltalix.junior.businessobjects.AbstractAthlete;
import de.daltalix.junior.businessobjects.ResultProvider;
import de.daltalix.junior.exceptions.AggregatorTemplateNotFoundException;
import de.daltalix.junior.persistence.AgeClass;
import de.daltalix.junior.persistence.Athlete;
import de.daltalix.junior.persistence.Club;
import de.daltalix.junior.persistence.Competition;
import de.daltalix.junior.persistence.DiscListMapper;
import de.daltalix.junior.persistence.DiscListTeamMapper;
import de.daltalix.junior.persistence.Disciplin;
import de.daltalix.junior.persistence.DisciplinList;
import de.daltalix.junior.persistence.DisciplineGroup;
import de.daltalix.junior.persistence.DisciplinePlace;
import de.daltalix.junior.persistence.DisciplinePlaceDisciplineMapper;
import de.daltalix.junior.persistence.Gender;
import de.daltalix.junior.persistence.GlobalParameter;
import de.daltalix.junior.persistence.ID;
import de.daltalix.junior.persistence.ParticipantsSettings;
import de.daltalix.junior.persistence.Registration;
import de.daltalix.junior.persistence.Result;
import de.daltalix.junior.persistence.ResultAggregator;
import de.daltalix.junior.persistence.ResultMapper;
import de.daltalix.junior.persistence.Squad;
import de.daltalix.junior.persistence.SquadScheduleItem;
import de.daltalix.junior.persistence.Team;
import de.daltalix.junior.persistence.UiInfo;
import de.daltalix.junior.persistence.cup.Cup;
import de.daltalix.junior.persistence.cup.CupItem;
import de.daltalix.junior.resultaggregators.AbstractResultAggregator;
import de.daltalix.sessionmanagement.ApjSession;
import de.daltalix.sessionmanagement.SessionManager;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Persistence;
import jakarta.persistence.TypedQuery;
import jakarta.xml.ws.Holder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The one access to the database. Every call runs in a transaction: a client transaction stored
 * in the thread's session (ClientTransactionImpl under "Transaction") is joined, one nesting level
 * deeper per begin; otherwise beginTransaction opens a transaction of its own on an entity manager
 * bound to the thread, which nested begins join as well. The database is set up on first use
 * from the persistence unit, with the JDBC URL from the setting junior.db.url / JUNIOR_DB_URL.
 */
public class PersistenceProviderImpl {

    /**
     * The name of the persistence unit the factory is built from.
     */
    public static final String PERSISTENCE_UNIT = "junior";

    /**
     * The singleton is made eagerly; the factory itself is made only on first use.
     */
    private static final PersistenceProviderImpl INSTANCE = new PersistenceProviderImpl();

    /**
     * A transaction of the provider's own, for calls outside a client transaction.
     */
    private static class OwnTransaction {
        final EntityManager entityManager;
        final boolean readonly;
        /**
         * Counts the begins on this thread that have not yet ended; the transaction ends for real
         * when this drops to 0.
         */
        int nestingLevel = 1;

        OwnTransaction(EntityManager entityManager, boolean readonly) {
            this.entityManager = entityManager;
            this.readonly = readonly;
        }
    }

    /**
     * Made once, under the lock of getEntityManagerFactory; every entity manager here comes from
     * it.
     */
    private EntityManagerFactory entityManagerFactory;

    /**
     * One own transaction per thread, so threads never share an entity manager outside client
     * transactions.
     */
    private final ThreadLocal<OwnTransaction> ownTransaction = new ThreadLocal<>();

    /**
     * Held by exclusive transactions (long jobs on a whole competition), so that only one of them
     * runs at a time.
     */
    private final ReentrantLock exclusiveLock = new ReentrantLock(true);

    /**
     * Per begin of the thread not yet ended: whether it took the exclusive lock.
     */
    private final ThreadLocal<Deque<Boolean>> exclusiveLevels = ThreadLocal.withInitial(ArrayDeque::new);

    private PersistenceProviderImpl() {
    }

    public static PersistenceProviderImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that two threads arriving together still build only one factory.
     */
    private synchronized EntityManagerFactory getEntityManagerFactory() {
        if (entityManagerFactory == null) {
            // Read through Main.setting under both names shown, with a local H2 file URL as the
            // default. The map overrides the JDBC URL of the persistence unit.
            String url = Main.setting("junior.db.url", "JUNIOR_DB_URL", "jdbc:h2:./data/junior");
            entityManagerFactory = Persistence.createEntityManagerFactory(PERSISTENCE_UNIT,
                    Map.of("jakarta.persistence.jdbc.url", url));
        }
        return entityManagerFactory;
    }

    // ---------------------------------------------------------------- transactions

    private ClientTransactionImpl getClientTransaction() {
        // Without a session for this thread there is no client transaction, and calls fall back to
        // an own transaction.
        ApjSession session = SessionManager.getTransactionInstance().getCurrentThreadSession();
        if (session == null) {
            return null;
        }
        Object transaction = session.get("Transaction");
        // Any other value under that key, null included, counts as no client transaction.
        return transaction instanceof ClientTransactionImpl ? (ClientTransactionImpl) transaction : null;
    }

    /**
     * Opens a client transaction; the caller stores it in the session.
     */
    public ClientTransactionImpl beginClientTransaction(boolean readonly) {
        // Each client transaction gets an entity manager of its own; the constructor takes the
        // lock and begins the transaction.
        return new ClientTransactionImpl(getEntityManagerFactory().createEntityManager(), readonly);
    }

    public void beginTransaction(boolean readonly) {
        // No query timeout and not exclusive.
        beginTransaction(readonly, 0, false);
    }

    /**
     * @param timeoutSeconds time allowed for each database query of an own transaction; 0 for no
     *                       limit
     * @param exclusive      waits until no other exclusive transaction runs, and keeps others
     *                       waiting until this one ends
     */
    public void beginTransaction(boolean readonly, int timeoutSeconds, boolean exclusive) {
        // The exclusive lock is taken before anything else and may block. It is reentrant, so a
        // thread that holds it can begin exclusive transactions inside its own. It is fair, so
        // waiting threads get it in arrival order.
        if (exclusive) {
            exclusiveLock.lock();
        }
        // Pushes one entry per begin to the front, and commit or rollback polls from the front, so
        // ends match begins in reverse order. Example: begin(exclusive) pushes true and a nested
        // begin pushes false. The first commit polls false and keeps the lock; the second polls
        // true and releases it.
        exclusiveLevels.get().push(exclusive);
        try {
            ClientTransactionImpl clientTransaction = getClientTransaction();
            if (clientTransaction != null) {
                // Joining a client transaction ignores readonly and timeoutSeconds; the client
                // transaction's own read-only flag stays in force.
                clientTransaction.incNestingLevel();
                return;
            }
            OwnTransaction own = ownTransaction.get();
            if (own != null) {
                // A nested begin also joins, and its readonly and timeout are ignored as well; the
                // outermost begin's settings apply.
                own.nestingLevel++;
                return;
            }
            EntityManager em = getEntityManagerFactory().createEntityManager();
            if (timeoutSeconds > 0) {
                // The standard query timeout property is in milliseconds, so 30 seconds becomes
                // 30000.
                em.setProperty("jakarta.persistence.query.timeout", timeoutSeconds * 1000);
            }
            em.getTransaction().begin();
            // Stored only after begin has succeeded, so a failing begin leaves no own transaction
            // behind.
            ownTransaction.set(new OwnTransaction(em, readonly));
        } catch (RuntimeException e) {
            // Undoes this begin's deque entry and, if it was taken, the exclusive lock, so a
            // failed begin needs no matching commit or rollback.
            endExclusiveLevel();
            throw new ApjRuntimeException(e);
        }
    }

    /**
     * Leaves one nesting level. The outermost level of an own transaction commits it (a read-only
     * one is rolled back); it fails when an inner level rolled back.
     */
    public void commitTransaction() {
        // Done first, so the exclusive lock is released even when the commit below throws.
        endExclusiveLevel();
        ClientTransactionImpl clientTransaction = getClientTransaction();
        if (clientTransaction != null) {
            // Only the level goes down; the client transaction itself is not committed here.
            clientTransaction.decNestingLevel();
            return;
        }
        OwnTransaction own = ownTransaction.get();
        if (own == null) {
            // Committing with no transaction open is an error, unlike rolling back.
            throw new ApjRuntimeException(new PersistenceException(KnownExceptions.NOT_IN_TRANSACTION));
        }
        if (--own.nestingLevel > 0) {
            return;
        }
        // Cleared before the commit, so this thread starts afresh even when the commit throws.
        ownTransaction.remove();
        EntityTransaction transaction = own.entityManager.getTransaction();
        try {
            if (own.readonly) {
                transaction.rollback();
            } else {
                transaction.commit();
            }
        } finally {
            // The entity manager is closed whether or not the commit or rollback succeeded.
            own.entityManager.close();
        }
    }

    /**
     * Leaves one nesting level. An inner level marks the transaction rollback-only, the outermost
     * level of an own transaction rolls it back. Outside any transaction nothing happens, so a
     * rollback after a failed commit is harmless.
     */
    public void rollbackTransaction() {
        // Done first, as in commitTransaction, so the lock is released on every path.
        endExclusiveLevel();
        ClientTransactionImpl clientTransaction = getClientTransaction();
        if (clientTransaction != null) {
            clientTransaction.decNestingLevel();
            // A rollback at any level of a client transaction marks it rollback-only, besides
            // lowering its level.
            clientTransaction.setRollbackOnly();
            return;
        }
        OwnTransaction own = ownTransaction.get();
        if (own == null) {
            // With no transaction there is nothing to do, which lets callers roll back in a
            // finally block without checking first.
            return;
        }
        EntityTransaction transaction = own.entityManager.getTransaction();
        if (--own.nestingLevel > 0) {
            // Example: begin, begin, rollback, commit. The rollback lowers the level from 2 to 1
            // and marks the transaction, so the outer commit fails instead of saving.
            transaction.setRollbackOnly();
            return;
        }
        ownTransaction.remove();
        try {
            // After a failed commit the transaction may no longer be active, and rolling back an
            // inactive transaction would throw.
            if (transaction.isActive()) {
                transaction.rollback();
            }
        } finally {
            own.entityManager.close();
        }
    }

    private void endExclusiveLevel() {
        // poll on an empty deque gives null, so an end without a matching begin releases nothing.
        Boolean exclusive = exclusiveLevels.get().poll();
        if (Boolean.TRUE.equals(exclusive)) {
            exclusiveLock.unlock();
        }
    }

    /**
     * Throws unless a transaction is open, and for write access unless it may write.
     */
    public void checkTransaction(boolean write) throws PersistenceException {
        ClientTransactionImpl clientTransaction = getClientTransaction();
        boolean readonly;
        // A client transaction is checked first and decides on its own, even when the thread also
        // has an own transaction.
        if (clientTransaction != null) {
            readonly = clientTransaction.isReadonly();
        } else if (ownTransaction.get() != null) {
            readonly = ownTransaction.get().readonly;
        } else {
            throw new PersistenceException(KnownExceptions.NOT_IN_TRANSACTION);
        }
        if (write && readonly) {
            // Writing in a read-only transaction fails here with this code, before anything
            // reaches the database.
            throw new PersistenceException(KnownExceptions.WRITE_AND_READ_TRX_MIXING_NOT_ALLOWED);
        }
    }

    private EntityManager em(boolean write) throws PersistenceException {
        // Every query and every write passes through this check, so none of them runs outside a
        // transaction.
        checkTransaction(write);
        ClientTransactionImpl clientTransaction = getClientTransaction();
        // After the check one of the two transactions exists, so ownTransaction.get() is not null
        // on this branch.
        return clientTransaction != null ? clientTransaction.getEntityManager() : ownTransaction.get().entityManager;
    }

    private <T> TypedQuery<T> query(String jpql, Class<T> resultClass, Object... namesAndValues) throws PersistenceException {
        TypedQuery<T> query = em(false).createQuery(jpql, resultClass);
        // namesAndValues holds pairs, each a name followed by its value, so i steps by two.
        // Example: ("team", t) sets :team to t.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            query.setParameter((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return query;
    }

    private String entityName(Class<?> entityClass) throws PersistenceException {
        // JPQL names the entity, not the class, and the two can differ, as
        // DisciplinePlaceDisciplineMapper is queried as DiscPlaceDiscMapper.
        return em(false).getMetamodel().entity(entityClass).getName();
    }

    // ---------------------------------------------------------------- generic access

    /**
     * null when there is no object of the class with the id.
     */
    public <T> T getDataBaseObjectById(ID id, Class<T> entityClass) throws PersistenceException {
        // Looks the object up by the raw long primary key of the ID.
        return em(false).find(entityClass, id.getValue());
    }

    /**
     * Throws notFound when there is no object of the class with the id.
     */
    public <T> T getDataBaseObjectById(ID id, Class<T> entityClass, KnownExceptions notFound) throws PersistenceException {
        T result = getDataBaseObjectById(id, entityClass);
        if (result == null) {
            // The caller chooses the code, so each kind of object can report its own not-found
            // error.
            throw new PersistenceException(notFound);
        }
        return result;
    }

    /**
     * The objects found for the ids, in no particular order; ids without object are left out.
     */
    public <T> List<T> getDataBaseObjectsByIds(List<ID> ids, Class<T> entityClass) throws PersistenceException {
        if (ids.isEmpty()) {
            // Returns a new empty list without running a query.
            return new ArrayList<>();
        }
        List<Long> values = ids.stream().map(ID::getValue).toList();
        // The entity name is concatenated into the JPQL, and the ids go in as one collection
        // parameter.
        return query("SELECT o FROM " + entityName(entityClass) + " o WHERE o.id IN :ids", entityClass, "ids", values)
                .getResultList();
    }

    /**
     * All objects of the class, of every competition.
     */
    public <T> List<T> getDatabaseObjects(Class<T> entityClass, boolean orderById) throws PersistenceException {
        // Copied into an ArrayList, so the caller gets a list it may change.
        return new ArrayList<>(query("SELECT o FROM " + entityName(entityClass) + " o" + (orderById ? " ORDER BY o.id" : ""),
                entityClass).getResultList());
    }

    public <T> List<T> getDatabaseObjects(Class<T> entityClass, Competition competition) throws PersistenceException {
        // Ordered by id.
        return getDatabaseObjects(entityClass, competition, true);
    }

    /**
     * The objects of the class that belong to the competition (the class must have one).
     */
    public <T> List<T> getDatabaseObjects(Class<T> entityClass, Competition competition, boolean orderById) throws PersistenceException {
        return new ArrayList<>(query("SELECT o FROM " + entityName(entityClass) + " o WHERE o.competition = :competition"
                + (orderById ? " ORDER BY o.id" : ""), entityClass, "competition", competition).getResultList());
    }

    public void persistObject(Object object) throws PersistenceException {
        // Goes through em(true), like removeObject, so both fail in a read-only transaction.
        em(true).persist(object);
    }

    public void removeObject(Object object) throws PersistenceException {
        em(true).remove(object);
    }

    /**
     * Whether the object is stored and not removed in the current transaction.
     */
    public boolean objectPersisted(Object object) throws PersistenceException {
        // Asks the entity manager's persistence context, so only a read check is needed.
        return em(false).contains(object);
    }

    // ---------------------------------------------------------------- creation

    public Competition createCompetition(String name, Date date) throws PersistenceException {
        Competition competition = new Competition(name, date);
        // Duplicates are found through contains on all competitions, that is through Competition's
        // equals; an equal competition fails with the name as parameter.
        if (getDatabaseObjects(Competition.class, false).contains(competition)) {
            throw new PersistenceException(KnownExceptions.ITEM_ALREADY_EXISTS_P1, name);
        }
        persistObject(competition);
        return competition;
    }

    public AgeClass createAgeClass(String name, Competition competition) throws PersistenceException {
        AgeClass ageClass = new AgeClass(name, competition);
        // Only age classes of the same competition count as duplicates; disciplines are checked
        // the same way.
        if (getDatabaseObjects(AgeClass.class, competition, false).contains(ageClass)) {
            throw new PersistenceException(KnownExceptions.ITEM_ALREADY_EXISTS_P1, ageClass.getName());
        }
        persistObject(ageClass);
        return ageClass;
    }

    public Disciplin createDisciplin(String name, int attempts, boolean teamResult, Competition competition,
            ResultAssignmentType resultAssignment, AgeClass ageClass, SquadAssignmentType squadAssignment,
            Integer maxParticipantsPerHeat) throws PersistenceException {
        Disciplin disciplin = new Disciplin(name, attempts, teamResult, competition, resultAssignment, ageClass,
                squadAssignment, maxParticipantsPerHeat);
        if (getDatabaseObjects(Disciplin.class, competition, false).contains(disciplin)) {
            throw new PersistenceException(KnownExceptions.ITEM_ALREADY_EXISTS_P1, disciplin.getName());
        }
        persistObject(disciplin);
        return disciplin;
    }

    public DisciplineGroup createDisciplineGroup(Collection<Disciplin> disciplines, boolean startRecommended) throws PersistenceException {
        // No duplicate check is made for groups.
        DisciplineGroup group = new DisciplineGroup(disciplines, startRecommended);
        persistObject(group);
        return group;
    }

    /**
     * The place is held for each of the disciplines (each once).
     */
    public DisciplinePlace createDisciplinePlace(String name, Competition competition, Collection<Disciplin> disciplines)
            throws PersistenceException {
        DisciplinePlace place = new DisciplinePlace(name, competition);
        // The place is persisted before its mappers refer to it.
        persistObject(place);
        // The LinkedHashSet drops repeated disciplines and keeps the first-seen order, so each
        // discipline gets one mapper.
        for (Disciplin disc : new LinkedHashSet<>(disciplines)) {
            createDisciplinePlaceMapper(place, disc);
        }
        return place;
    }

    public DisciplinePlaceDisciplineMapper createDisciplinePlaceMapper(DisciplinePlace place, Disciplin disciplin) throws PersistenceException {
        DisciplinePlaceDisciplineMapper mapper = new DisciplinePlaceDisciplineMapper(place, disciplin);
        persistObject(mapper);
        return mapper;
    }

    // ---------------------------------------------------------------- teams, athletes, clubs

    public Set<Athlete> getAthletesOfTeam(Team team) throws PersistenceException {
        // Ordered by team order index, with the id deciding ties; the LinkedHashSet keeps that
        // order.
        return new LinkedHashSet<>(query("SELECT a FROM Athlete a WHERE a.team = :team ORDER BY a.teamOrderIndex, a.id",
                Athlete.class, "team", team).getResultList());
    }

    public Integer getNoOfAthletesOfTeam(Team team) throws PersistenceException {
        // COUNT yields a Long, which is narrowed to int.
        return query("SELECT COUNT(a) FROM Athlete a WHERE a.team = :team", Long.class, "team", team).getSingleResult().intValue();
    }

    public Integer getAthleteCountOfTeam(Team team) throws PersistenceException {
        // Gives the same count as getNoOfAthletesOfTeam.
        return getNoOfAthletesOfTeam(team);
    }

    /**
     * One entry per athlete of the team, null for athletes without gender.
     */
    public Collection<Gender> getGendersOfTeam(Team team) throws PersistenceException {
        return query("SELECT a.gender FROM Athlete a WHERE a.team = :team", Gender.class, "team", team).getResultList();
    }

    public Set<Athlete> getAthletesForClub(Club club) throws PersistenceException {
        return new LinkedHashSet<>(query("SELECT a FROM Athlete a WHERE a.club = :club", Athlete.class, "club", club).getResultList());
    }

    /**
     * The athletes of the competition that hold the bib.
     */
    public List<Athlete> getAthletesWithBib(Competition competition, Integer bib) throws PersistenceException {
        // The join runs over the athlete's assigned bibs; DISTINCT removes repeats that the join
        // could produce.
        return query("SELECT DISTINCT a FROM Athlete a JOIN a.assignedBibs b WHERE a.competition = :competition AND b = :bib",
                Athlete.class, "competition", competition, "bib", bib).getResultList();
    }

    /**
     * The teams billed to the club.
     */
    public Set<Team> getTeamsForClub(Club club) throws PersistenceException {
        return new LinkedHashSet<>(query("SELECT t FROM Team t WHERE t.billingClub = :club", Team.class, "club", club).getResultList());
    }

    public List<Team> getTeamsOfAgeClass(AgeClass ageClass) throws PersistenceException {
        return query("SELECT t FROM Team t WHERE t.ageClass = :ageClass", Team.class, "ageClass", ageClass).getResultList();
    }

    /**
     * The teams of the age classes of the competition, by id.
     */
    public List<Team> getTeamsOfCompetition(Competition competition) throws PersistenceException {
        // Teams are reached through their age class, so a team without one is not found.
        return query("SELECT t FROM Team t WHERE t.ageClass.competition = :competition ORDER BY t.id", Team.class,
                "competition", competition).getResultList();
    }

    public List<Disciplin> getDisciplinsForAgeClass(AgeClass ageClass) throws PersistenceException {
        return query("SELECT d FROM Disciplin d WHERE d.ageClass = :ageClass", Disciplin.class, "ageClass", ageClass).getResultList();
    }

    public List<Squad> getSquadsForAgeClass(AgeClass ageClass) throws PersistenceException {
        return query("SELECT s FROM Squad s WHERE s.ageClass = :ageClass", Squad.class, "ageClass", ageClass).getResultList();
    }

    // ---------------------------------------------------------------- squads

    /**
     * In squad order.
     */
    public List<Team> getTeamsOfSquad(Squad squad) throws PersistenceException {
        return query("SELECT t FROM Team t WHERE t.squad = :squad ORDER BY t.squadOrderIndex, t.id", Team.class, "squad", squad)
                .getResultList();
    }

    public Set<Disciplin> getDisciplinsForSquad(Squad squad) throws PersistenceException {
        // Matches disciplines whose squads collection holds the squad; the set keeps the order of
        // the query.
        return new LinkedHashSet<>(query("SELECT d FROM Disciplin d WHERE :squad MEMBER OF d.squads", Disciplin.class, "squad", squad)
                .getResultList());
    }

    public List<Squad> getSquadsForDisciplin(Disciplin disciplin) throws PersistenceException {
        // Reads the discipline's loaded collection instead of querying, so the transaction is
        // checked by hand. The copy keeps the caller's changes away from that collection.
        checkTransaction(false);
        return new ArrayList<>(disciplin.getSquads());
    }

    public void removeSquadFromDisc(Squad squad, Disciplin disciplin) throws PersistenceException {
        checkTransaction(true);
        // Changes the discipline's collection in memory; for a managed discipline the change is
        // written with the transaction.
        disciplin.getSquads().remove(squad);
    }

    // ---------------------------------------------------------------- places and schedule

    public List<DisciplineGroup> getGroupsForDisciplin(Disciplin disciplin) throws PersistenceException {
        // Finds the groups that list the discipline among their own.
        return query("SELECT g FROM DisciplineGroup g JOIN g.disciplines d WHERE d = :disciplin", DisciplineGroup.class,
                "disciplin", disciplin).getResultList();
    }

    public Collection<DisciplinePlaceDisciplineMapper> getPlacesForDiscipline(Disciplin disciplin) throws PersistenceException {
        return query("SELECT m FROM DiscPlaceDiscMapper m WHERE m.discipline = :disciplin", DisciplinePlaceDisciplineMapper.class,
                "disciplin", disciplin).getResultList();
    }

    public Collection<DisciplinePlaceDisciplineMapper> getDisciplineMappersForPlace(DisciplinePlace place) throws PersistenceException {
        return query("SELECT m FROM DiscPlaceDiscMapper m WHERE m.place = :place", DisciplinePlaceDisciplineMapper.class,
                "place", place).getResultList();
    }

    /**
     * The discipline assignments of all places of the competition, by place id.
     */
    public List<DisciplinePlaceDisciplineMapper> getDisciplineMappersForComp(Competition competition) throws PersistenceException {
        // Ordered by place, then by mapper id, so the mappers of one place come together.
        return query("SELECT m FROM DiscPlaceDiscMapper m WHERE m.place.competition = :competition ORDER BY m.place.id, m.id",
                DisciplinePlaceDisciplineMapper.class, "competition", competition).getResultList();
    }

    public List<Disciplin> getDisciplinesForPlace(DisciplinePlace place) throws PersistenceException {
        // Selects the discipline side of each mapper of the place.
        return query("SELECT m.discipline FROM DiscPlaceDiscMapper m WHERE m.place = :place", Disciplin.class, "place", place)
                .getResultList();
    }

    private Set<SquadScheduleItem> getScheduleItems(String condition, String name, Object value) throws PersistenceException {
        // The join gives one row per matching place of an item, hence DISTINCT. The condition is
        // written against p, a single place mapper.
        return new LinkedHashSet<>(query("SELECT DISTINCT s FROM SquadScheduleItem s JOIN s.disciplinePlace p WHERE " + condition,
                SquadScheduleItem.class, name, value).getResultList());
    }

    public Set<SquadScheduleItem> getScheduleItemsForPlace(DisciplinePlaceDisciplineMapper mapper) throws PersistenceException {
        return getScheduleItems("p = :mapper", "mapper", mapper);
    }

    public Set<SquadScheduleItem> getScheduleItemsForDiscipline(Disciplin disciplin) throws PersistenceException {
        return getScheduleItems("p.discipline = :disciplin", "disciplin", disciplin);
    }

    public Set<SquadScheduleItem> getScheduleItemsForDisciplinePlace(DisciplinePlace place) throws PersistenceException {
        return getScheduleItems("p.place = :place", "place", place);
    }

    public Set<SquadScheduleItem> getScheduleItemsForComp(Competition competition) throws PersistenceException {
        // Items are reached through the disciplines of their place mappers, so items without
        // places are never found by these lookups.
        return getScheduleItems("p.discipline.competition = :competition", "competition", competition);
    }

    public Set<SquadScheduleItem> getScheduleItemsForSquad(Squad squad) throws PersistenceException {
        // Unlike the other schedule lookups this one needs no join, so items without places are
        // found too.
        return new LinkedHashSet<>(query("SELECT s FROM SquadScheduleItem s WHERE s.squad = :squad", SquadScheduleItem.class,
                "squad", squad).getResultList());
    }

    /**
     * Schedules the squad on the places (missing ones are skipped) at the time. A squad has one
     * item per discipline: an item of the squad for one of the places' disciplines is moved;
     * without squad, an item without squad on exactly these places is moved; otherwise a new item
     * is made. The item must lie within the competition's schedule range.
     */
    public SquadScheduleItem setScheduleItem(Squad squad, List<DisciplinePlaceDisciplineMapper> places, Date time, Date plannedEnd)
            throws PersistenceException {
        checkTransaction(true);
        // Null entries are skipped. At least one place must remain, since the first one supplies
        // the discipline and the competition below.
        List<DisciplinePlaceDisciplineMapper> mappers = places.stream().filter(Objects::nonNull).toList();
        // The disciplines of the given places, used to find the squad's item to move.
        Set<Disciplin> disciplines = new HashSet<>();
        for (DisciplinePlaceDisciplineMapper mapper : mappers) {
            disciplines.add(mapper.getDiscipline());
        }
        SquadScheduleItem item = null;
        if (squad != null) {
            // Any item of the squad with a place in one of these disciplines matches; with several
            // matches, the last one seen is taken.
            for (SquadScheduleItem candidate : getScheduleItemsForSquad(squad)) {
                for (DisciplinePlaceDisciplineMapper mapper : candidate.getDisciplinePlace()) {
                    if (disciplines.contains(mapper.getDiscipline())) {
                        item = candidate;
                    }
                }
            }
        } else {
            // Without a squad, only items of the first place's discipline are looked at. An item
            // must have exactly the given places, compared as sets, so order and repeats do not
            // matter.
            for (SquadScheduleItem candidate : getScheduleItemsForDiscipline(mappers.get(0).getDiscipline())) {
                if (candidate.getSquad() == null && new HashSet<>(candidate.getDisciplinePlace()).equals(new HashSet<>(mappers))) {
                    item = candidate;
                }
            }
        }
        if (item == null) {
            item = new SquadScheduleItem(squad, mappers, time, plannedEnd);
            persistObject(item);
        } else {
            // A moved item gets the new places and times in place of its old ones.
            item.setDisciplinePlace(mappers);
            item.setTime(time, plannedEnd);
        }
        Competition competition = mappers.get(0).getCompetition();
        // Checked after the item is stored or changed, so a failure throws with that change
        // already made in the transaction.
        item.checkScheduleItemInRange(competition.getScheduleStart(), competition.getScheduleEnd());
        return item;
    }

    public void removeScheduleItem(SquadScheduleItem item) throws PersistenceException {
        removeObject(item);
    }

    // ---------------------------------------------------------------- discipline lists

    /**
     * The discipline list entries of an athlete or a team, in one discipline if given.
     */
    public Set<DiscListMapper> getDisciplinList(AbstractAthlete participant, Optional<Disciplin> disciplin) throws PersistenceException {
        // Delegates with disciplineList as the path from the mapper to its discipline.
        return getMappersOfParticipant(DiscListMapper.class, "disciplineList", participant, disciplin);
    }

    /**
     * The mappers of an athlete or a team, of one discipline if given, which they reach through the
     * attribute via.
     */
    private <M> Set<M> getMappersOfParticipant(Class<M> mapperClass, String via, AbstractAthlete participant, Optional<Disciplin> disciplin)
            throws PersistenceException {
        // Athletes and teams sit in different attributes of the mappers, chosen by the
        // participant's class.
        String jpql = "SELECT m FROM " + entityName(mapperClass) + " m WHERE m." + (participant instanceof Team ? "team" : "athlete")
                + " = :participant";
        if (disciplin.isPresent()) {
            // via names the mapper's link to the object that carries the discipline. Example: for
            // results via is "result", which adds AND m.result.disciplin = :disciplin.
            return new LinkedHashSet<>(query(jpql + " AND m." + via + ".disciplin = :disciplin", mapperClass,
                    "participant", participant, "disciplin", disciplin.get()).getResultList());
        }
        return new LinkedHashSet<>(query(jpql, mapperClass, "participant", participant).getResultList());
    }

    public Collection<DisciplinList> getDisciplinList(Disciplin disciplin) throws PersistenceException {
        return query("SELECT l FROM DisciplinList l WHERE l.disciplin = :disciplin", DisciplinList.class, "disciplin", disciplin)
                .getResultList();
    }

    public List<DiscListMapper> getDiscListMappers(Disciplin disciplin) throws PersistenceException {
        // Entries are reached through their discipline list.
        return query("SELECT m FROM DiscListMapper m WHERE m.disciplineList.disciplin = :disciplin", DiscListMapper.class,
                "disciplin", disciplin).getResultList();
    }

    /**
     * The team entries in which the athlete starts for its team.
     */
    public Set<DiscListTeamMapper> getDisciplinTeamMemberList(Athlete athlete) throws PersistenceException {
        // Searches the athletes assigned to team entries, so an athlete found here starts within a
        // team entry, not alone.
        return new LinkedHashSet<>(query("SELECT DISTINCT m FROM DiscListTeamMapper m JOIN m.assignedAthletes a WHERE a = :athlete",
                DiscListTeamMapper.class, "athlete", athlete).getResultList());
    }

    /**
     * Removes the entry together with its mappers.
     */
    public void removeDisciplinList(DisciplinList disciplinList) throws PersistenceException {
        // The mappers refer to the list through disciplineList, so they are removed before it.
        for (DiscListMapper mapper : query("SELECT m FROM DiscListMapper m WHERE m.disciplineList = :list", DiscListMapper.class,
                "list", disciplinList).getResultList()) {
            removeObject(mapper);
        }
        removeObject(disciplinList);
    }

    /**
     * Removes the entry the mapper belongs to.
     */
    public void removeDisciplinList(DiscListMapper mapper) throws PersistenceException {
        // Removes the whole list entry with all its mappers, not only the given one.
        removeDisciplinList(mapper.getDisciplineList());
    }

    /**
     * Removes all entries of the discipline.
     */
    public void removeDiscListBatch(Disciplin disciplin) throws PersistenceException {
        // All mappers of the discipline go first, then the lists they refer to; removeResultsBatch
        // keeps the same order for results.
        for (DiscListMapper mapper : getDiscListMappers(disciplin)) {
            removeObject(mapper);
        }
        for (DisciplinList list : getDisciplinList(disciplin)) {
            removeObject(list);
        }
    }

    // ---------------------------------------------------------------- results

    /**
     * The result assignments of an athlete or a team, in one discipline if given.
     */
    public Set<ResultMapper> getResults(AbstractAthlete participant, Optional<Disciplin> disciplin) throws PersistenceException {
        return getMappersOfParticipant(ResultMapper.class, "result", participant, disciplin);
    }

    public Set<Result> getResults(Disciplin disciplin) throws PersistenceException {
        return new LinkedHashSet<>(query("SELECT r FROM Result r WHERE r.disciplin = :disciplin", Result.class, "disciplin", disciplin)
                .getResultList());
    }

    /**
     * In the order the results were stored.
     */
    public List<ResultMapper> getResultMappers(Disciplin disciplin) throws PersistenceException {
        return query("SELECT m FROM ResultMapper m WHERE m.result.disciplin = :disciplin ORDER BY m.id", ResultMapper.class,
                "disciplin", disciplin).getResultList();
    }

    /**
     * The results of the discipline from the given attempt on.
     */
    public Set<Result> getHighAttemptResults(Disciplin disciplin, int fromAttempt) throws PersistenceException {
        // The bound is inclusive: from 3 keeps attempts 3, 4 and so on.
        return new LinkedHashSet<>(query("SELECT r FROM Result r WHERE r.disciplin = :disciplin AND r.attempt >= :attempt",
                Result.class, "disciplin", disciplin, "attempt", fromAttempt).getResultList());
    }

    /**
     * Removes the assigned result with all its assignments.
     */
    public void removeResult(ResultMapper mapper) throws PersistenceException {
        // The assignments of other participants to the same result are removed too.
        removeResult(mapper.getResult(), true);
    }

    /**
     * @param removeMappings whether the result's assignments are removed with it (a result still
     *                       assigned cannot be removed alone)
     */
    public void removeResult(Result result, boolean removeMappings) throws PersistenceException {
        if (removeMappings) {
            // Assignments refer to the result, so they go first.
            for (ResultMapper mapper : query("SELECT m FROM ResultMapper m WHERE m.result = :result", ResultMapper.class,
                    "result", result).getResultList()) {
                removeObject(mapper);
            }
        }
        // With removeMappings false, only the result itself is removed.
        removeObject(result);
    }

    /**
     * Removes all results of the discipline with their assignments.
     */
    public void removeResultsBatch(Disciplin disciplin) throws PersistenceException {
        for (ResultMapper mapper : getResultMappers(disciplin)) {
            removeObject(mapper);
        }
        for (Result result : getResults(disciplin)) {
            removeObject(result);
        }
    }

    // ---------------------------------------------------------------- registrations and settings

    /**
     * In the order they were made.
     */
    public List<Registration> getRegistrations(Disciplin disciplin) throws PersistenceException {
        return query("SELECT r FROM Registration r WHERE r.disciplin = :disciplin ORDER BY r.id", Registration.class,
                "disciplin", disciplin).getResultList();
    }

    public List<Registration> getRegistrations(Athlete athlete) throws PersistenceException {
        return query("SELECT r FROM Registration r WHERE r.athlete = :athlete ORDER BY r.id", Registration.class,
                "athlete", athlete).getResultList();
    }

    public void removeRegistrations(Disciplin disciplin) throws PersistenceException {
        removeRegistrations("disciplin", disciplin);
    }

    public void removeRegistrations(Team team) throws PersistenceException {
        removeRegistrations("team", team);
    }

    public void removeRegistrations(Athlete athlete) throws PersistenceException {
        removeRegistrations("athlete", athlete);
    }

    private void removeRegistrations(String attribute, Object value) throws PersistenceException {
        // attribute is concatenated into the JPQL as a path; only the three fixed names above are
        // passed to it.
        for (Registration registration : query("SELECT r FROM Registration r WHERE r." + attribute + " = :value",
                Registration.class, "value", value).getResultList()) {
            removeObject(registration);
        }
    }

    /**
     * null while the discipline has no settings of its own.
     */
    public ParticipantsSettings getParticipantsSettings(Disciplin disciplin) throws PersistenceException {
        List<ParticipantsSettings> settings = query("SELECT s FROM ParticipantsSettings s WHERE s.disciplin = :disciplin",
                ParticipantsSettings.class, "disciplin", disciplin).getResultList();
        // Only the first of several matching rows is used; findGlobalParam and findUiInfo do the
        // same.
        return settings.isEmpty() ? null : settings.get(0);
    }

    /**
     * Stores the distribution settings of the discipline; changed tells whether any value differs
     * from before (from all false and no sorting when there were none).
     */
    public void setDisciplineParticipantDistribution(Disciplin disciplin, boolean genderGroup, boolean teamGroup,
            boolean ageClassGroup, boolean fillFastestHeats, String sorting, Holder<Boolean> changed) throws PersistenceException {
        ParticipantsSettings settings = getParticipantsSettings(disciplin);
        if (settings == null) {
            // Created and stored on first use, so changed is computed against the new object's
            // initial values.
            settings = new ParticipantsSettings(disciplin);
            persistObject(settings);
        }
        // changed is an out parameter that receives what setValues reports.
        changed.value = settings.setValues(genderGroup, teamGroup, ageClassGroup, fillFastestHeats, sorting);
    }

    public void removeParticipantsSettings(Disciplin disciplin) throws PersistenceException {
        ParticipantsSettings settings = getParticipantsSettings(disciplin);
        if (settings != null) {
            removeObject(settings);
        }
    }

    // ---------------------------------------------------------------- result aggregators

    /**
     * The discipline or aggregator with the id, else null.
     */
    public ResultProvider getResultProvider(ID id) throws PersistenceException {
        // Disciplines are looked up first; only when none has the id are aggregators tried with
        // the same id.
        ResultProvider provider = getDataBaseObjectById(id, Disciplin.class);
        if (provider == null) {
            provider = getDataBaseObjectById(id, ResultAggregator.class);
        }
        return provider;
    }

    /**
     * Makes an instance of the template over the inputs. It belongs to the cup of a cup aggregator
     * input, else to the competition of its inputs.
     */
    public ResultAggregator createResultAggregator(ID templateId, Set<ResultProvider> inputs, List<String> parameters)
            throws PersistenceException, AggregatorTemplateNotFoundException {
        // The returned template is not used; the call runs before anything is stored.
        AbstractResultAggregator.getTemplate(templateId);
        Competition competition = null;
        Cup cup = null;
        for (ResultProvider input : inputs) {
            // A cup aggregator input sets the cup; with several, the last one seen wins.
            if (input instanceof ResultAggregator && ((ResultAggregator) input).isCupAggregator()) {
                cup = ((ResultAggregator) input).getCup();
            } else if (competition == null) {
                // Otherwise the first input that is not a cup aggregator gives the competition.
                competition = input.getCompetition();
            }
        }
        // A cup excludes the competition. Example: a discipline of competition X and a cup
        // aggregator of cup C give an aggregator of cup C with no competition; two disciplines of
        // X give one of X with no cup.
        ResultAggregator aggregator = new ResultAggregator(templateId, cup == null ? competition : null, cup, parameters);
        // Stored before its inputs are connected.
        persistObject(aggregator);
        for (ResultProvider input : inputs) {
            aggregator.addInput(input);
        }
        return aggregator;
    }

    public void connectResultAggregator(ResultProvider input, ResultAggregator aggregator) throws PersistenceException {
        // Only the aggregator's in-memory inputs change, so the transaction is checked here; the
        // same holds for the other aggregator and cup modifiers.
        checkTransaction(true);
        aggregator.addInput(input);
    }

    public void disconnectResultAggregator(ResultProvider input, ResultAggregator aggregator) throws PersistenceException {
        checkTransaction(true);
        aggregator.removeInput(input);
    }

    public Set<ResultProvider> getConnectedResAggInputs(ResultAggregator aggregator) throws PersistenceException {
        checkTransaction(false);
        return aggregator.getInputs();
    }

    /**
     * The aggregators that take the provider as a direct input.
     */
    public Set<ResultAggregator> getConnectedResAggOutputs(ResultProvider provider) throws PersistenceException {
        // Disciplines and aggregators are held in separate input collections, chosen by the
        // provider's class.
        String inputs = provider instanceof Disciplin ? "a.inputDisciplines" : "a.inputAggregators";
        return new LinkedHashSet<>(query("SELECT a FROM ResultAggregator a WHERE :provider MEMBER OF " + inputs,
                ResultAggregator.class, "provider", provider).getResultList());
    }

    /**
     * Removes the aggregator; aggregators it feeds lose it as an input.
     */
    public void removeResultAggregator(ResultAggregator aggregator) throws PersistenceException {
        // The outputs drop this aggregator first, so none of them still lists it as an input when
        // it is removed.
        for (ResultAggregator output : getConnectedResAggOutputs(aggregator)) {
            output.removeInput(aggregator);
        }
        removeObject(aggregator);
    }

    public void setResAggParam(ResultAggregator aggregator, int index, String value) throws PersistenceException {
        checkTransaction(true);
        aggregator.setParameter(index, value);
    }

    public Collection<ResultAggregator> getCupAggregators(Cup cup) throws PersistenceException {
        return query("SELECT a FROM ResultAggregator a WHERE a.cup = :cup", ResultAggregator.class, "cup", cup).getResultList();
    }

    // ---------------------------------------------------------------- cups

    public void removeCompetitionFromCup(Cup cup, Competition competition) throws PersistenceException {
        checkTransaction(true);
        cup.getAssignedCompetitions().remove(competition);
    }

    public List<Cup> getCupsOfCompetition(Competition competition) throws PersistenceException {
        return query("SELECT c FROM Cup c WHERE :competition MEMBER OF c.assignedCompetitions", Cup.class,
                "competition", competition).getResultList();
    }

    public <C extends CupItem> List<C> getCupItems(Cup cup, Class<C> cupItemClass) throws PersistenceException {
        return query("SELECT i FROM " + entityName(cupItemClass) + " i WHERE i.cup = :cup", cupItemClass, "cup", cup).getResultList();
    }

    /**
     * The cup items of the class that hold the object with the id.
     */
    public <C extends CupItem> List<C> getCupItemsWithItem(Class<C> cupItemClass, ID itemId) throws PersistenceException {
        // itemIds holds raw long ids, so the ID is unwrapped; DISTINCT removes repeats of the
        // join.
        return query("SELECT DISTINCT i FROM " + entityName(cupItemClass) + " i JOIN i.itemIds x WHERE x = :itemId", cupItemClass,
                "itemId", itemId.getValue()).getResultList();
    }

    // ---------------------------------------------------------------- global parameters

    private GlobalParameter findGlobalParam(Competition competition, String key) throws PersistenceException {
        List<GlobalParameter> params = query("SELECT p FROM GlobalParameter p WHERE p.competition = :competition AND p.key = :key",
                GlobalParameter.class, "competition", competition, "key", key).getResultList();
        return params.isEmpty() ? null : params.get(0);
    }

    /**
     * Stores the value under the key; a null value removes the parameter.
     */
    public void setGlobalParam(Competition competition, String key, Double value) throws PersistenceException {
        checkTransaction(true);
        GlobalParameter param = findGlobalParam(competition, key);
        // Three cases: null removes an existing parameter or does nothing, a new key is stored as
        // a new row, and an existing key has its value overwritten.
        if (value == null) {
            if (param != null) {
                removeObject(param);
            }
        } else if (param == null) {
            persistObject(new GlobalParameter(competition, key, value));
        } else {
            param.setValue(value);
        }
    }

    /**
     * null when the competition has no such parameter.
     */
    public Double getGlobalParam(Competition competition, String key) throws PersistenceException {
        GlobalParameter param = findGlobalParam(competition, key);
        return param == null ? null : param.getValue();
    }

    /**
     * Whether an aggregator of the competition names the key as a parameter.
     */
    public boolean isParameterInUse(Competition competition, String key) throws PersistenceException {
        // Searches the aggregators' parameter strings for the key; true when at least one matches.
        return query("SELECT COUNT(a) FROM ResultAggregator a JOIN a.parameters p WHERE a.competition = :competition AND p = :key",
                Long.class, "competition", competition, "key", key).getSingleResult() > 0;
    }

    // ---------------------------------------------------------------- UI information

    private UiInfo findUiInfo(String key, ID associatedId) throws PersistenceException {
        // associatedId is compared as the raw long.
        List<UiInfo> infos = query("SELECT u FROM UiInfo u WHERE u.infoKey = :key AND u.associatedId = :associatedId", UiInfo.class,
                "key", key, "associatedId", associatedId.getValue()).getResultList();
        return infos.isEmpty() ? null : infos.get(0);
    }

    /**
     * Stores the value under the key for the object with the id (0 for none).
     */
    public void setUiInfo(String key, String value, ID associatedId, boolean valueAsId) throws PersistenceException {
        checkTransaction(true);
        UiInfo info = findUiInfo(key, associatedId);
        // Created on the first set; afterwards the same row gets each new value.
        if (info == null) {
            info = new UiInfo(key, associatedId);
            persistObject(info);
        }
        info.setValue(value, valueAsId);
    }

    public void removeUiInfo(String key, ID associatedId) throws PersistenceException {
        checkTransaction(true);
        UiInfo info = findUiInfo(key, associatedId);
        if (info != null) {
            removeObject(info);
        }
    }

    /**
     * null when nothing is stored under the key for the object.
     */
    public String getUiInfo(String key, ID associatedId) throws PersistenceException {
        UiInfo info = findUiInfo(key, associatedId);
        return info == null ? null : info.getInfoValue();
    }

    /**
     * Everything stored for the object with the id (0 for none), by key.
     */
    public List<UiInfo> getUiInfos(ID associatedId) throws PersistenceException {
        // Ordered by key.
        return query("SELECT u FROM UiInfo u WHERE u.associatedId = :associatedId ORDER BY u.infoKey", UiInfo.class,
                "associatedId", associatedId.getValue()).getResultList();
    }
}
