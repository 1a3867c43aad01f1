/*
 * Removes persisted competition objects, namely teams, athletes, clubs, result aggregators and a
 * competition within a cup, while keeping their dependent data consistent, and reports transaction
 * progress to WebSocket clients. The removal methods first check for an open transaction. When
 * dependent data exists and its force flag is off, they refuse with a PersistenceException;
 * otherwise they remove or detach that data before removing the object itself. Removals cascade:
 * removeTeam runs through removeAthletes and removeAthlete, and removeCompetition through
 * removeCompInput$ and the aggregator methods. updateProgressInformation reads the
 * ProgressInformation held by the current thread's session transaction and forwards the resulting
 * fraction to WebSocketProgressChange.
 */
package de.daltalix.junior.competitionmanagement;

import de.daltalix.eventnotification.WebSocketProgressChange;
import de.daltalix.eventnotification.progress.ProgressInformation;
import de.daltalix.exceptions.ApjRuntimeException;
import de.daltalix.exceptions.KnownExceptions;
import de.daltalix.exceptions.Languages;
import de.daltalix.junior.businessobjects.AbstractAthlete;
import de.daltalix.junior.businessobjects.ResultProvider;
import de.daltalix.junior.dataaquisition.DataAquisitionIntermediateLayer;
import de.daltalix.junior.persistence.AgeClass;
import de.daltalix.junior.persistence.Athlete;
import de.daltalix.junior.persistence.Club;
import de.daltalix.junior.persistence.Competition;
import de.daltalix.junior.persistence.DiscListMapper;
import de.daltalix.junior.persistence.DiscListTeamMapper;
import de.daltalix.junior.persistence.Disciplin;
import de.daltalix.junior.persistence.ResultAggregator;
import de.daltalix.junior.persistence.ResultMapper;
import de.daltalix.junior.persistence.Team;
import de.daltalix.junior.persistence.core.ClientTransactionImpl;
import de.daltalix.junior.persistence.core.PersistenceException;
import de.daltalix.junior.persistence.core.PersistenceProviderImpl;
import de.daltalix.junior.persistence.cup.Cup;
import de.daltalix.junior.persistence.cup.CupAgeClass;
import de.daltalix.junior.persistence.cup.CupAthlete;
import de.daltalix.junior.persistence.cup.CupTeam;
import de.daltalix.messages.BackendMessage;
import de.daltalix.sessionmanagement.ApjSession;
import de.daltalix.sessionmanagement.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class CompetitionManagementIntermediateLayer {

  /**
   * Removing the input invalidates the aggregator's format cache.
   * NO_INPUT_LEFT_ON_AGG_P1 is thrown after the disconnect has happened, so a caller catching it,
   * like removeCompInput$, holds an aggregator with no inputs left.
   */
  public static void disconnectProviderFromResultAggregator(ResultProvider resultProvider, ResultAggregator outputAgg) throws PersistenceException {
    PersistenceProviderImpl.getInstance().checkTransaction(true);
    PersistenceProviderImpl.getInstance().disconnectResultAggregator(resultProvider, outputAgg);
    if (PersistenceProviderImpl.getInstance().getConnectedResAggInputs(outputAgg).isEmpty()) {
      throw new PersistenceException(KnownExceptions.NO_INPUT_LEFT_ON_AGG_P1, outputAgg.getName());
    }
  }

  /**
   * Visits every aggregator fed by resultProvider. A child whose only input would be lost is
   * removed recursively if forceRemove is set; otherwise the whole call fails. A child with other
   * inputs keeps them: a Disciplin provider is disconnected from it, while for any other provider
   * the child only has its format cache invalidated. At the end resultProvider itself is deleted
   * only if it is an aggregator; a Disciplin passed in stays in place.
   */
  public static void removeResultAggregator(ResultProvider resultProvider, boolean forceRemove) throws PersistenceException {
    PersistenceProviderImpl.getInstance().checkTransaction(true);

    Set<ResultAggregator> connectedResAggOutputs = PersistenceProviderImpl.getInstance().getConnectedResAggOutputs(resultProvider);
    if (!connectedResAggOutputs.isEmpty()) {
      for (ResultAggregator child : connectedResAggOutputs) {
        Set<ResultProvider> connectedResAggInputs = PersistenceProviderImpl.getInstance().getConnectedResAggInputs(child);
        // Fewer than two inputs means resultProvider is the child's sole input, or the child has
        // none; for example, inputs {resultProvider} has size 1 and takes this branch.
        if (connectedResAggInputs.size() < 2) {
          if (forceRemove) {
            // The recursion goes depth-first, so the child's own outputs are handled the same way
            // before the child itself is deleted.
            removeResultAggregator(child, true);
          } else {
            throw new PersistenceException(KnownExceptions.AGG_LEAVES_UNCONNECTED_CHILDREN_P1, resultProvider.getName());
          }
        } else {
          if (resultProvider instanceof Disciplin) {
            disconnectProviderFromResultAggregator(resultProvider, child);
          } else {
            // No disconnect call is made for a non-Disciplin provider here; the child is only told
            // to rebuild its format cache.
            child.invalidateInputTableFormatCacheTree();
          }
        }
      }
    }

    if (resultProvider instanceof ResultAggregator) {
      PersistenceProviderImpl.getInstance().removeResultAggregator((ResultAggregator) resultProvider);
    }
  }


  /**
   * Turns the backend message into one raw text per Languages value and the varargs into a list,
   * then delegates. A null message gives a null map, which still overwrites the stored messages.
   * No varargs give an empty list.
   */
  public static Double updateProgressInformation(Double progressIncrement, Double overallWorksteps, BackendMessage progressStateMessage, String... messageParameters) throws ApjRuntimeException {
    Map<Languages, String> currentStateMessages = null;
    if (progressStateMessage != null) {
      currentStateMessages = new HashMap<>();
      for (Languages lang : Languages.values()) {
        currentStateMessages.put(lang, progressStateMessage.getRawMsg(lang));
      }
    }
    return updateProgressInformation(progressIncrement, overallWorksteps, currentStateMessages, Arrays.asList(messageParameters));
  }

  /**
   * Works only inside a client transaction that carries a ProgressInformation, and throws
   * otherwise. A null overallWorksteps or progressIncrement leaves the stored total or count
   * unchanged, but the messages are replaced on every call. It returns the clamped fraction, or
   * null while no non-zero total is set; in the null case no WebSocket message is sent. Example:
   * with a total of 200, two increments of 50 return 0.25 and then 0.5, and each value is pushed.
   */
  public static Double updateProgressInformation(Double progressIncrement, Double overallWorksteps, Map<Languages, String> progressStateMessages, List<String> messageParameters) throws ApjRuntimeException {
    ApjSession currentThreadSession = SessionManager.getTransactionInstance().getCurrentThreadSession();
    ClientTransactionImpl ct = getClientTransaction(currentThreadSession);
    if (ct == null) {throw new ApjRuntimeException(new PersistenceException(KnownExceptions.NOT_IN_TRANSACTION));}
    ProgressInformation progressInformation = ct.getProgressInformation();
    if (progressInformation == null) {throw new ApjRuntimeException(new PersistenceException(KnownExceptions.TRX_NO_PROGRESS_REF));}
    if (overallWorksteps != null) {progressInformation.setOverallWork(overallWorksteps);}
    progressInformation.setCurrentStateMessages(progressStateMessages, messageParameters);
    if (progressIncrement != null) {progressInformation.incProgress(progressIncrement);}
    Double progressFraction = progressInformation.getProgressFraction();

    if (progressFraction != null) {
      // Notify progress to registered progress feedback clients
      WebSocketProgressChange.notifySubscribers(progressInformation.getClientId(), progressInformation.getClientReference(), progressFraction, progressInformation.getCurrentStateMessages(), progressInformation.getMessageParameters());
    }
    return progressFraction;
  }

  /**
   * Returns the object stored under the "Transaction" key of the session; a null session or a
   * value of any other type gives null.
   */
  public static ClientTransactionImpl getClientTransaction(ApjSession currentThreadSession) {
    if (currentThreadSession == null) {return null;}
    Object obj = currentThreadSession.get("Transaction");
    if (obj instanceof ClientTransactionImpl) {return (ClientTransactionImpl) obj;}
    return null;
  }

  /**
   * First detaches each input of the cup's persisted aggregators that belongs to comp, where
   * inputs are disciplines or non-cup aggregators. Cup aggregators that feed other cup aggregators
   * are left alone. Any such input fails the call unless forceRemoveAggs is set. After that, the
   * cup-level athletes, teams and age classes tied to comp are removed, and only then is the
   * competition detached from the cup.
   */
  public static void removeCompetition(Cup cup, Competition comp, boolean forceRemoveAggs) throws PersistenceException {
		PersistenceProviderImpl.getInstance().checkTransaction(true);

		Collection<ResultAggregator> cupAggs = PersistenceProviderImpl.getInstance().getCupAggregators(cup);
		for (ResultAggregator cupAgg : cupAggs) {
			// removeCompInput$ can remove aggregators recursively, so this check skips any that
			// are no longer persisted.
			if (!PersistenceProviderImpl.getInstance().objectPersisted(cupAgg)) continue;

			Set<ResultProvider> connectedInputs = PersistenceProviderImpl.getInstance().getConnectedResAggInputs(cupAgg);
			for (ResultProvider rp : connectedInputs) {
				if (rp instanceof Disciplin) {
					if (comp.equals(rp.getCompetition())) {
						removeCompInput$(rp, cupAgg, forceRemoveAggs);
					}
				} else if (rp instanceof ResultAggregator) {
					// Cup aggregators carry no competition of their own here, so only non-cup
					// aggregators are matched against comp.
					if (!((ResultAggregator) rp).isCupAggregator()) {
						if (comp.equals(rp.getCompetition())) {
							removeCompInput$(rp, cupAgg, forceRemoveAggs);
						}
					}
				} else {
					// Inputs must be disciplines or aggregators; any other provider type aborts
					// the whole removal.
					throw new PersistenceException(KnownExceptions.UNKNOWN_RESULT_PROVIDER_P1, rp.getClass().getCanonicalName());
				}
			}
		}

		cup.genericCompetitionRemoval(comp, CupAthlete.class, Athlete.class);
		cup.genericCompetitionRemoval(comp, CupTeam.class, Team.class);
		cup.genericCompetitionRemoval(comp, CupAgeClass.class, AgeClass.class);
		PersistenceProviderImpl.getInstance().removeCompetitionFromCup(cup, comp);
	}

	/**
	 * Fails at once when forcing is off. Otherwise it disconnects the input. If that leaves cupAgg
	 * without inputs, the resulting NO_INPUT_LEFT_ON_AGG_P1 is absorbed and the empty aggregator
	 * is removed together with its dependants; any other failure is rethrown.
	 */
	private static void removeCompInput$(ResultProvider input, ResultAggregator cupAgg, boolean forceRemoveAggs) throws PersistenceException {
		if (!forceRemoveAggs) throw new PersistenceException(KnownExceptions.RES_AGGS_OF_COMP_CONNECTED);
		PersistenceProviderImpl.getInstance().checkTransaction(true);
		try {
			disconnectProviderFromResultAggregator(input, cupAgg);
		} catch (PersistenceException ex) {
			if (!KnownExceptions.NO_INPUT_LEFT_ON_AGG_P1.equals(ex.getExceptionDetail())) throw ex;
			removeResultAggregator(cupAgg, true);
		}
	}

  /**
   * Order matters: the team's athletes are removed first, each with its own results, bibs,
   * discipline assignments, registrations and cup entries. Next come the team's own results,
   * discipline entries, cup entries and registrations, and the team object goes last. A step whose
   * flag is false throws when it finds dependent data, after the earlier steps have already run.
   */
  public static void removeTeam(Team team, boolean forceRemoveAthletesOfTeam, boolean forceRemoveBibs, boolean forceRemoveAssignToDisc, boolean forceRemoveResults, boolean skipRegistrations) throws PersistenceException {
    PersistenceProviderImpl.getInstance().checkTransaction(true);

    removeAthletes(team, forceRemoveAthletesOfTeam, forceRemoveBibs, forceRemoveAssignToDisc, forceRemoveResults, skipRegistrations);
    removeAssignedResults(team, forceRemoveResults);
    removeFromDiscs(team, forceRemoveAssignToDisc);

    Cup.removeItemFromCups(team, CupTeam.class);
    if (!skipRegistrations) {PersistenceProviderImpl.getInstance().removeRegistrations(team);}
    PersistenceProviderImpl.getInstance().removeObject(team);
  }

  public static void removeAssignedResults(AbstractAthlete athlete, boolean forceRemove) throws PersistenceException {
    PersistenceProviderImpl.getInstance().checkTransaction(true);

    // Passing an empty Optional as filter fetches the results of this athlete or team without
    // narrowing them.
    Set<ResultMapper> assignedResults = PersistenceProviderImpl.getInstance().getResults(athlete, Optional.empty());
    if (!assignedResults.isEmpty()) {
      if (!forceRemove) {
        // The fully qualified Team check picks the team-specific error code; every other
        // AbstractAthlete gets the athlete code.
        if (athlete instanceof de.daltalix.junior.persistence.Team) {
          throw new PersistenceException(KnownExceptions.TEAM_HAS_RESULTS_ASSIGNED);
        } else {
          throw new PersistenceException(KnownExceptions.ATHLETE_HAS_RESULTS_ASSIGNED);
        }
      } else {
        for (ResultMapper resMap : assignedResults) {
          PersistenceProviderImpl.getInstance().removeResult(resMap);
        }
      }
    }
  }

  private static void removeAthletes(Team team, boolean forceRemoveAthletesOfTeam, boolean forceRemoveBibs, boolean forceRemoveAssignToDisc, boolean forceRemoveResults, boolean skipRegistrations) throws PersistenceException {
    Set<Athlete> athletesOfTeam = PersistenceProviderImpl.getInstance().getAthletesOfTeam(team);
    if (!athletesOfTeam.isEmpty()) {
      if (!forceRemoveAthletesOfTeam) {throw new PersistenceException(KnownExceptions.ATHLETES_ASSIGNED_TO_TEAM);}
      for (Athlete athlete : athletesOfTeam) {
        removeAthlete(athlete, forceRemoveBibs, forceRemoveAssignToDisc, forceRemoveResults, skipRegistrations);
      }
    }
  }

  /**
   * Handles two kinds of assignment. For a single athlete, memberships in team discipline lists
   * are cleared first. Then the direct discipline-list entries of the athlete or team are deleted.
   * Without forceRemove, an entry of either kind throws instead of being removed.
   */
  public static void removeFromDiscs(AbstractAthlete athlete, boolean forceRemove) throws PersistenceException {
    PersistenceProviderImpl.getInstance().checkTransaction(true);

    if (athlete instanceof Athlete) {
      // Remove athlete assigned in a team
      Set<DiscListTeamMapper> discMapper = PersistenceProviderImpl.getInstance().getDisciplinTeamMemberList((Athlete) athlete);
      if (!discMapper.isEmpty()) {
        if (!forceRemove) {
          throw new PersistenceException(KnownExceptions.ATHLETE_IS_ASSIGNED_TO_DISC);
        }
      }
      // Entries are only left here if forceRemove is set, so no "if" is needed
      for (DiscListTeamMapper dtm : discMapper) {
        dtm.removeAssignedAthlete((Athlete) athlete);
      }
    }

    Set<DiscListMapper> disciplinList = PersistenceProviderImpl.getInstance().getDisciplinList(athlete, Optional.empty());
    if (!disciplinList.isEmpty()) {
      if (!forceRemove) {
        if (athlete instanceof de.daltalix.junior.persistence.Team) {
          throw new PersistenceException(KnownExceptions.TEAM_IS_ASSIGNED_TO_DISC);
        } else {
          throw new PersistenceException(KnownExceptions.ATHLETE_IS_ASSIGNED_TO_DISC);
        }
      } else {
        for (DiscListMapper dlm : disciplinList) {
          PersistenceProviderImpl.getInstance().removeDisciplinList(dlm);
          // The owning discipline has just lost an entry, so it is marked as changed since auto
          // distribution.
          dlm.getDisciplineList().getDisciplin().setChangedSinceAutoDistribution();
        }
      }
    }
  }

  /**
   * Removal order: results, then bibs (removeOldBibs receives the assigned bibs and an empty
   * list), then discipline assignments, registrations unless skipped, cup entries, and finally the
   * athlete object.
   */
  public static void removeAthlete(Athlete athlete, boolean forceRemoveBibs, boolean forceRemoveAssignToDisc, boolean forceRemoveResults, boolean skipRegistrations) throws PersistenceException {
    PersistenceProviderImpl.getInstance().checkTransaction(true);

    removeAssignedResults(athlete, forceRemoveResults);
    DataAquisitionIntermediateLayer.removeOldBibs(athlete.getAssignedBibs(), new ArrayList<>(), forceRemoveBibs);
    removeFromDiscs(athlete, forceRemoveAssignToDisc);
    if (!skipRegistrations) {PersistenceProviderImpl.getInstance().removeRegistrations(athlete);}
    Cup.removeItemFromCups(athlete, CupAthlete.class);
    PersistenceProviderImpl.getInstance().removeObject(athlete);
  }


  /**
   * Athletes and teams of the club are not deleted. Athletes only lose their club reference and
   * teams their billing club, each gated by its own flag, before the club object is removed.
   */
  public static void removeClub(Club club, Boolean forceRemoveAthlete, Boolean forceRemoveBilling) throws PersistenceException {
    PersistenceProviderImpl.getInstance().checkTransaction(true);

    removeClubFromAthletes(club, forceRemoveAthlete);
    removeClubFromTeams(club, forceRemoveBilling);
    PersistenceProviderImpl.getInstance().removeObject(club);
  }

  /**
   * When the club has athletes, forceRemoveAthlete is unboxed, so it must be non-null in that
   * case.
   */
  private static void removeClubFromAthletes(Club club, Boolean forceRemoveAthlete) throws PersistenceException {
    PersistenceProviderImpl.getInstance().checkTransaction(true);

    Set<Athlete> athletes = PersistenceProviderImpl.getInstance().getAthletesForClub(club);
    if (!athletes.isEmpty()) {
      if (!forceRemoveAthlete) {
        throw new PersistenceException(KnownExceptions.CLUB_IS_ASSIGNED_TO_ATHLETE);
      } else {
        for (Athlete athlete : athletes) {
          athlete.setClub(null);
        }
      }
    }
  }

  /**
   * When the club has teams, forceRemoveBilling is unboxed, so it must be non-null in that case.
   */
  private static void removeClubFromTeams(Club club, Boolean forceRemoveBilling) throws PersistenceException {
    PersistenceProviderImpl.getInstance().checkTransaction(true);

    Set<Team> teams = PersistenceProviderImpl.getInstance().getTeamsForClub(club);
    if (!teams.isEmpty()) {
      if (!forceRemoveBilling) {
        throw new PersistenceException(KnownExceptions.CLUB_IS_ASSIGNED_TO_TEAM);
      } else {
        for (Team team : teams) {
          team.setBillingClub(null);
        }
      }
    }
  }
}
