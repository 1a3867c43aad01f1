/*
 * Declares the remote operations of a JAX-WS service that put athletes or teams into heats and
 * positions, distribute schedule items automatically, shift heats and set locks, participant
 * information and change flags on disciplines. No operation returns a value. Failure is reported
 * only through ApException.
 */
package de.daltalix.daltalix.junior;

import jakarta.jws.WebService;

import java.math.BigInteger;
import java.util.List;

/**
 * Service endpoint interface of the discipline setup service.
 */
@WebService(name = "DisciplinSetupPortType", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/")
public interface DisciplinSetupPortType {

	/**
	 * subTeamIndex and forceRemoveResults are boxed types, so callers may pass null for them,
	 * unlike the int identifiers.
	 */
	public void assignAthleteToHeat(int athleteOrTeamID, BigInteger subTeamIndex, int disciplinID, int heatNo, Boolean forceRemoveResults) throws ApException;

	public void autoDistributeDisciplineList(List<Integer> scheduleItemIDs, boolean selectAllSquadsOfDiscipline) throws ApException;

	public void setChangedSinceAutodistribution(List<Integer> disciplinIDs, boolean changedSinceAutodistribution) throws ApException;

	public void setParticipantInformation(int disciplinID, List<StarterInformationType> starterInformation) throws ApException;

	public void setParticipantListLock(int disciplinID, LockType participantListLock) throws ApException;

	public void setPosition(int disciplinID, List<PosAssignmentsType> posAssignments, Boolean forceRemoveResults) throws ApException;

	public void shiftHeat(int disciplinID, BigInteger heatNo, BigInteger newHeatNo) throws ApException;

}
