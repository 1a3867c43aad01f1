/*
 * Removes a participant's results for one discipline assignment inside the current transaction. It
 * goes through every result of the participant in that discipline, picks those whose starter index
 * equals the given one, and either deletes them or refuses when force is off.
 */
package de.daltalix.junior.disciplinsetup;

import de.daltalix.exceptions.KnownExceptions;
import de.daltalix.junior.businessobjects.AbstractAthlete;
import de.daltalix.junior.persistence.Disciplin;
import de.daltalix.junior.persistence.ResultMapper;
import de.daltalix.junior.persistence.Team;
import de.daltalix.junior.persistence.core.PersistenceException;
import de.daltalix.junior.persistence.core.PersistenceProviderImpl;

import java.util.Objects;
import java.util.Optional;

public class ParticipantAssignmentHelper {

  /**
   * Removes the results of one assignment of the athlete or team to the discipline: those with the
   * given starter index (null for a participant without one). Without force, any such result
   * refuses the removal.
   */
  public static void removeAssignedResults$(AbstractAthlete participant, Integer starterIndex, Disciplin discipline, boolean forceRemove)
      throws PersistenceException {
    // Checks the transaction with true before anything is read or removed, so the lookups and
    // removals below run under that check.
    PersistenceProviderImpl.getInstance().checkTransaction(true);
    for (ResultMapper mapper : PersistenceProviderImpl.getInstance().getResults(participant, Optional.of(discipline))) {
      // Objects.equals also matches two nulls, so a null index selects only results without a
      // starter index; index 2 selects only results with index 2.
      if (Objects.equals(mapper.getStarterIndex(), starterIndex)) {
        // Removal only happens with force, so when this throws on the first match, nothing has
        // been deleted yet.
        if (!forceRemove) {
          // The error says whether a team or an athlete still has results.
          throw new PersistenceException(participant instanceof Team
              ? KnownExceptions.TEAM_HAS_RESULTS_ASSIGNED : KnownExceptions.ATHLETE_HAS_RESULTS_ASSIGNED);
        }
        PersistenceProviderImpl.getInstance().removeResult(mapper);
      }
    }
  }

  private ParticipantAssignmentHelper() {
  }
}
