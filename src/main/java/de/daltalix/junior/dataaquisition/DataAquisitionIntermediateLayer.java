/*
 * Holds the bib reconciliation used by the data acquisition operations. removeOldBibs changes the
 * athlete's stored list in place, so a caller that needs to know what was lost must compare before
 * calling, as setBibs in the acquisition skeleton does.
 */
package de.daltalix.junior.dataaquisition;

import de.daltalix.exceptions.KnownExceptions;
import de.daltalix.junior.persistence.core.PersistenceException;
import de.daltalix.junior.persistence.core.PersistenceProviderImpl;

import java.util.ArrayList;
import java.util.List;

public class DataAquisitionIntermediateLayer {

  /**
   * Takes every bib that is not among the new ones off the old list, which is the athlete's stored
   * list. Without force, a bib that would be lost refuses the change and nothing is removed.
   * Example: old [12, 13] and new [13] remove 12; with an empty new list all bibs go.
   */
  public static void removeOldBibs(List<Integer> oldBibs, List<Integer> newBibs, boolean forceRemove) throws PersistenceException {
    PersistenceProviderImpl.getInstance().checkTransaction(true);
    // The bibs to drop are computed on a copy, so the stored list stays as it was until the check
    // below has passed.
    List<Integer> removedBibs = new ArrayList<>(oldBibs);
    removedBibs.removeAll(newBibs);
    // The refusal comes before any removal, so a thrown exception leaves the old list whole.
    if (!removedBibs.isEmpty() && !forceRemove) {
      throw new PersistenceException(KnownExceptions.ATHLETE_HAS_BIBS_ASSIGNED);
    }
    // removeAll drops every occurrence of each lost bib, not only the first.
    oldBibs.removeAll(removedBibs);
  }

  private DataAquisitionIntermediateLayer() {
  }
}
