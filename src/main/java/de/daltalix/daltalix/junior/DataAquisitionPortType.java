/*
 * Service endpoint interface of the data acquisition operations: adding athletes and squads,
 * changing squads, assigning bibs and recording results. Each operation declares ApException, and
 * Holder parameters return extra values to the caller.
 */
package de.daltalix.daltalix.junior;

import jakarta.jws.WebService;
import jakarta.xml.ws.Holder;

import java.math.BigInteger;
import java.util.List;

/**
 * Service endpoint interface of the data acquisition service.
 */
@WebService(name = "DataAquisitionPortType", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/")
public interface DataAquisitionPortType {

	/**
	 * teamID and competitionID are primitive ints and always required. clubID is an Integer and
	 * may be null.
	 */
	public AthleteType addAthlete(AthleteInfoDataType athleteInfo, int teamID, int competitionID, boolean forceAdd, Integer clubID) throws ApException;

	public SquadType addSquad(int competitionID, SquadInfoDataType squadInfo, int ageClassID, List<Integer> teamIDs, boolean forceTeamReassignment,
			boolean forceOrderIndex) throws ApException;

	public void modifySquad(int squadID, SquadInfoDataType squadInfo, int ageClassID, List<Integer> teamIDs, boolean forceTeamReassignment,
			boolean forceAgeClass, boolean forceRemoveScheduleItems, boolean forceOrderIndex, boolean forceRemoveAssignedResults) throws ApException;

	/**
	 * bib and forceRemoveResults are boxed and may be null; the other two flags must always be
	 * sent.
	 */
	public void setBibToAthlete(int athleteID, Integer bib, boolean forceOverwriteBib, boolean forceBibReassignment, Boolean forceRemoveResults)
			throws ApException;

	/**
	 * A result can be addressed by athleteOrTeamID, by laneHeat or by bib, all nullable. The three
	 * holders return the resolved athlete or team id, a not-a-participant warning flag and the
	 * stored result id.
	 */
	public void setResult(int disciplinID, Integer athleteOrTeamID, BigInteger subTeamIndex, LaneHeatType laneHeat, Integer bib, Boolean forceOverwrite,
			Boolean forceNotAParticipant, ResultType result, int attempt, Holder<Integer> athleteTeamID, Holder<Boolean> notAParticipantWarning,
			Holder<Integer> resultID) throws ApException;

}
