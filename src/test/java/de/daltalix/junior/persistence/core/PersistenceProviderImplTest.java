package de.daltalix.junior.persistence.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.daltalix.ServerHarness;
import de.daltalix.daltalix.junior.ResultAssignmentType;
import de.daltalix.daltalix.junior.SquadAssignmentType;
import de.daltalix.exceptions.KnownExceptions;
import de.daltalix.junior.persistence.AgeClass;
import de.daltalix.junior.persistence.Competition;
import de.daltalix.junior.persistence.Disciplin;
import de.daltalix.junior.persistence.ID;
import de.daltalix.sessionmanagement.ApjSession;
import de.daltalix.sessionmanagement.SessionManager;

import jakarta.persistence.RollbackException;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * The transaction rules of the persistence layer, used the way the competition management service
 * uses it: own transactions per operation, and client transactions kept in the session under
 * "Transaction".
 */
class PersistenceProviderImplTest {

  private static final PersistenceProviderImpl DB = PersistenceProviderImpl.getInstance();

  private static final Date DATE = new Date(1_750_000_000_000L);

  interface Work<T> {
    T run() throws Exception;
  }

  @BeforeAll
  static void startServer() {
    ServerHarness.port();
  }

  @BeforeEach
  void freshSession() {
    // no client transaction of an earlier test is joined
    SessionManager.getTransactionInstance().createSession();
  }

  @AfterEach
  void rollBackClientTransactionLeftByFailure() {
    if (session().get("Transaction") instanceof ClientTransactionImpl ct && ct.getEntityManager().isOpen()) {
      ct.getEntityManager().getTransaction().rollback();
      ct.getEntityManager().close();
    }
  }

  private static String unique(String prefix) {
    return prefix + " " + UUID.randomUUID();
  }

  /** Runs the work in a writing transaction, as the service operations do. */
  private static <T> T write(Work<T> work) throws Exception {
    DB.beginTransaction(false);
    try {
      T result = work.run();
      DB.commitTransaction();
      return result;
    } catch (Exception e) {
      DB.rollbackTransaction();
      throw e;
    }
  }

  /** Runs the work in a read-only transaction. */
  private static <T> T read(Work<T> work) throws Exception {
    DB.beginTransaction(true);
    try {
      return work.run();
    } finally {
      DB.commitTransaction();
    }
  }

  private static Competition createCompetition(String name) throws Exception {
    return write(() -> DB.createCompetition(name, DATE));
  }

  private static boolean competitionStored(String name) throws Exception {
    return read(() -> DB.getDatabaseObjects(Competition.class, false).stream().anyMatch(c -> name.equals(c.getName())));
  }

  // client transactions, handled as the service's begin/commitTransaction do

  private static ApjSession session() {
    return SessionManager.getTransactionInstance().getCurrentThreadSession();
  }

  private static void beginClient() {
    ClientTransactionImpl ct = (ClientTransactionImpl) session().get("Transaction");
    if (ct == null) {
      SessionManager.getTransactionInstance().createSession().put("Transaction", DB.beginClientTransaction(false));
    } else {
      ct.incNestingLevel();
    }
  }

  /** At the outermost level only. */
  private static void commitClient() {
    ClientTransactionImpl ct = (ClientTransactionImpl) session().get("Transaction");
    assertTrue(ct.decNestingLevel());
    try {
      session().remove("Transaction");
      ct.getEntityManager().getTransaction().commit();
      ct.getEntityManager().close();
    } finally {
      ct.unlock();
    }
  }

  @Nested
  class WriteAndReadBack {

    @Test
    void competitionWithAgeClassAndDisciplineIsReadInAnotherTransaction() throws Exception {
      String name = unique("Sportfest");
      ID[] ids = write(() -> {
        Competition competition = DB.createCompetition(name, DATE);
        AgeClass ageClass = DB.createAgeClass("U12", competition);
        Disciplin disciplin = DB.createDisciplin("Sprint 50 m", 2, false, competition,
            ResultAssignmentType.BY_LANE, ageClass, SquadAssignmentType.TEAM_DISTRIBUTED, 6);
        return new ID[] {competition.getId(), ageClass.getId(), disciplin.getId()};
      });

      read(() -> {
        Competition competition = DB.getDataBaseObjectById(ids[0], Competition.class);
        assertNotNull(competition);
        assertEquals(name, competition.getName());
        List<AgeClass> ageClasses = DB.getDatabaseObjects(AgeClass.class, competition);
        assertEquals(1, ageClasses.size());
        assertEquals(ids[1], ageClasses.get(0).getId());
        assertEquals("U12", ageClasses.get(0).getName());
        Disciplin disciplin = DB.getDataBaseObjectById(ids[2], Disciplin.class);
        assertNotNull(disciplin);
        assertEquals("Sprint 50 m", disciplin.getName());
        assertEquals(ids[0], disciplin.getCompetition().getId());
        assertEquals(ids[1], disciplin.getAgeClass().getId());
        assertEquals(List.of(disciplin), DB.getDatabaseObjects(Disciplin.class, competition));
        return null;
      });
    }
  }

  @Nested
  class Rollback {

    @Test
    void leavesNothingBehind() throws Exception {
      String name = unique("Verworfen");
      DB.beginTransaction(false);
      Competition competition = DB.createCompetition(name, DATE);
      DB.createAgeClass("U10", competition);
      ID id = competition.getId();
      DB.rollbackTransaction();

      assertNull(read(() -> DB.getDataBaseObjectById(id, Competition.class)));
      assertFalse(competitionStored(name));
      // the name is free again
      createCompetition(name);
      assertTrue(competitionStored(name));
    }
  }

  @Nested
  class NestedRollback {

    @Test
    void failedOperationInsideClientTransactionMakesOuterCommitFail() throws Exception {
      String name = unique("Client");
      beginClient();
      createCompetition(name);
      PersistenceException e = assertThrows(PersistenceException.class, () -> createCompetition(name));
      assertEquals(KnownExceptions.ITEM_ALREADY_EXISTS_P1, e.getExceptionDetail()); // same name and date

      assertThrows(RollbackException.class, PersistenceProviderImplTest::commitClient);
      assertFalse(competitionStored(name));
    }

    @Test
    void innerRollbackOfOwnTransactionMakesOuterCommitFail() throws Exception {
      String name = unique("Eigene");
      DB.beginTransaction(false);
      DB.createCompetition(name, DATE);
      DB.beginTransaction(false);
      DB.rollbackTransaction();

      assertThrows(RollbackException.class, DB::commitTransaction);
      assertFalse(competitionStored(name));
    }
  }

  @Nested
  class AgeClassName {

    @Test
    void nameOfOnlyIllegalCharactersIsRefused() throws Exception {
      Competition competition = createCompetition(unique("Namen"));
      PersistenceException e = assertThrows(PersistenceException.class,
          () -> write(() -> DB.createAgeClass("\t\u0000\n\uFFFE \uD800\r", competition)));
      assertEquals(KnownExceptions.EMPTY_AGE_CLASS_NAME, e.getExceptionDetail());
      assertTrue(read(() -> DB.getDatabaseObjects(AgeClass.class, competition)).isEmpty());
    }

    @Test
    void illegalCharactersAreStrippedFromStoredName() throws Exception {
      Competition competition = createCompetition(unique("Namen"));
      write(() -> DB.createAgeClass("U\u000114\t ", competition));
      List<AgeClass> ageClasses = read(() -> DB.getDatabaseObjects(AgeClass.class, competition));
      assertEquals(1, ageClasses.size());
      assertEquals("U14", ageClasses.get(0).getName());
    }
  }
}
