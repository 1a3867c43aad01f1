/*
 * Removes squads from a discipline, together with everything their teams and athletes hold in it.
 * For each squad still assigned, every team and then every athlete of that team loses its results
 * and discipline list entries for the discipline. The squad link is then dropped, and the
 * discipline is marked as changed since the last automatic distribution. Only
 * AssignmentType.REMOVE acts here.
 */
package de.daltalix.junior.disciplinsetup;

import de.daltalix.daltalix.junior.AssignmentType;
import de.daltalix.exceptions.KnownExceptions;
import de.daltalix.junior.businessobjects.AbstractAthlete;
import de.daltalix.junior.persistence.Athlete;
import de.daltalix.junior.persistence.DiscListMapper;
import de.daltalix.junior.persistence.Disciplin;
import de.daltalix.junior.persistence.ResultMapper;
import de.daltalix.junior.persistence.Squad;
import de.daltalix.junior.persistence.Team;
import de.daltalix.junior.persistence.core.PersistenceException;
import de.daltalix.junior.persistence.core.PersistenceProviderImpl;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

public class DisciplinSetupIntermediateLayer {

  /**
   * REMOVE takes the squads off the discipline. Their teams and the teams' athletes leave it: their
   * discipline list entries go, and so do their results, which refuse the removal unless forced.
   * Squads not assigned to the discipline are skipped. forceAgeClass only concerns squads being
   * added, whose age class must then match the discipline's.
   */
  public static void assignSquadsToDiscipline(AssignmentType assignmentType, Disciplin discipline, Collection<Squad> squads,
      boolean forceAgeClass, boolean forceRemoveAssignedResults) throws PersistenceException {
    PersistenceProviderImpl ppi = PersistenceProviderImpl.getInstance();
    ppi.checkTransaction(true);
    if (AssignmentType.REMOVE.equals(assignmentType)) {
      for (Squad squad : squads) {
        // The assignment is looked up again for every squad, so a squad listed twice is handled
        // only once.
        if (!ppi.getSquadsForDisciplin(discipline).contains(squad)) {
          continue;
        }
        for (Team team : squad.getAssignedTeams()) {
          leaveDiscipline(team, discipline, forceRemoveAssignedResults);
          for (Athlete athlete : ppi.getAthletesOfTeam(team)) {
            leaveDiscipline(athlete, discipline, forceRemoveAssignedResults);
          }
        }
        ppi.removeSquadFromDisc(squad, discipline);
        // Marked for each removed squad, so that a later distribution run can tell that the lists
        // no longer match.
        discipline.setChangedSinceAutoDistribution();
      }
    }
  }

  private static void leaveDiscipline(AbstractAthlete participant, Disciplin discipline, boolean forceRemoveAssignedResults)
      throws PersistenceException {
    PersistenceProviderImpl ppi = PersistenceProviderImpl.getInstance();
    Set<ResultMapper> results = ppi.getResults(participant, Optional.of(discipline));
    // The results are checked before anything of this participant is removed. The exception code
    // tells a team apart from an athlete.
    if (!results.isEmpty() && !forceRemoveAssignedResults) {
      throw new PersistenceException(participant instanceof Team
          ? KnownExceptions.TEAM_HAS_RESULTS_ASSIGNED : KnownExceptions.ATHLETE_HAS_RESULTS_ASSIGNED);
    }
    for (ResultMapper result : results) {
      ppi.removeResult(result);
    }
    // The entries go after the results, so a participant whose results block the removal keeps its
    // entries.
    for (DiscListMapper dlm : ppi.getDisciplinList(participant, Optional.of(discipline))) {
      ppi.removeDisciplinList(dlm);
    }
  }

  private DisciplinSetupIntermediateLayer() {
  }
}
