/*
 * Service endpoint interface of the competition management operations. Each method is one
 * web-service operation, and each declares ApException. Holder parameters act as out-parameters:
 * the implementation sets holder.value, and the runtime returns those values in the response.
 * beginTransaction, commitTransaction and rollbackTransaction are separate operations; nothing in
 * this interface ties the other operations to them or enforces their order.
 */
package de.daltalix.daltalix.junior;

import jakarta.jws.WebService;
import jakarta.xml.ws.Holder;

import java.math.BigInteger;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Service endpoint interface of the competition management service. CompetitionManagementServiceSkeleton
 * implements it.
 */
@WebService(name = "CompetitionManagementPortType", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/")
public interface CompetitionManagementPortType {

	/**
	 * Returns the created discipline. competitionID is a primitive int, so a value must always be
	 * supplied.
	 */
	public DisciplineType createDisciplin(DisciplineInfoType disciplinInfo, int competitionID) throws ApException;

	/**
	 * Returns nothing directly: the created aggregator and any warnings come back through the two
	 * holders. returnIdsOnly is a Boolean and may be null.
	 */
	public void assignResultAggregator(ResultAggregatorInstanceInfoType resultAggregator, Boolean returnIdsOnly,
			Holder<ResultAggregatorInstanceType> createdResultAggregator, Holder<AssignResultAggregatorWarningType> warnings) throws ApException;

	public void removeResultAggregator(int resultAggregatorID, boolean forceRemove) throws ApException;

	/**
	 * All three flags are primitive booleans, so callers must always send a value.
	 */
	public void removeDisciplin(int disciplinID, boolean forceRemove, boolean forceRemoveScheduleItems) throws ApException;

	public AgeClassType createAgeClass(AgeClassInfoType ageClassInfo, int competitionID) throws ApException;

	public void removeAgeClass(int ageClassID) throws ApException;

	/**
	 * Both flags are primitive booleans and must always be sent.
	 */
	public void removeAthlete(int athleteID, boolean forceRemoveAssignedDisciplines, boolean forceRemoveAssignedResults) throws ApException;

	public void removeTeam(int teamID, boolean forceRemove) throws ApException;

	public CompetitionType createCompetition(CompetitionInfoType competitionInfo) throws ApException;

	public void removeCompetition(int competitionID) throws ApException;

	public void modifyAgeClass(int ageClassID, AgeClassInfoType ageClassInfo) throws ApException;

	public void modifyCompetition(int competitionID, CompetitionInfoType competitionInfo) throws ApException;

	/**
	 * assotiatedId and valueAsId are boxed types and may be null; key and value are passed as
	 * plain strings.
	 */
	public void setUiInfo(String key, String value, Integer assotiatedId, Boolean valueAsId) throws ApException;

	public void setUiInfos(List<UiInfoKeyValueIdPair> uiInfos) throws ApException;

	/**
	 * parameterIndex is a BigInteger, matching an unbounded schema integer.
	 */
	public void modifyAssignedResultAggregatorParameter(int aggregatorId, BigInteger parameterIndex, String value) throws ApException;

	/**
	 * Returns the warnings directly, unlike assignResultAggregator, which uses a holder.
	 */
	public ModifyAssignedResultAggregatorWarningType modifyAssignedResultAggregator(int aggregatorId, ResultAggregatorInstanceInfoType aggregatorInfo)
			throws ApException;

	public ConnectProviderToResultAggregatorWarningType connectProviderToResultAggregator(int aggregatorId, int providerId) throws ApException;

	public void disconnectProviderFromResultAggregator(int aggregatorId, int providerId) throws ApException;

	public void commitTransaction() throws ApException;

	/**
	 * readonly is a required primitive, while progressReference is an object that may be null.
	 */
	public void beginTransaction(boolean readonly, ProgressReferenceType progressReference) throws ApException;

	/**
	 * Every parameter and the result are boxed or list types, so all of them may be null.
	 */
	public Double updateProgressInformation(Double progressIncrement, Double overallWorksteps, List<ProgressStateMessagesType> progressStateMessages,
			List<String> messageParameters) throws ApException;

	public void rollbackTransaction() throws ApException;

	/**
	 * forceModify and forceAgeClass are primitive booleans and always present. The last three
	 * flags are Booleans and may be null.
	 */
	public ModifyDisciplinWarningType modifyDisciplin(int disciplinId, DisciplineInfoType disciplinInfo, boolean forceModify, boolean forceAgeClass,
			Boolean forceReassignResults, Boolean forceRemoveAssignedResults, Boolean forceChangeResultType) throws ApException;

	public void setGlobalParameter(int competitionId, List<GlobalParametersInfoType> parameters) throws ApException;

	public void removeGlobalParameter(int competitionId, List<String> key, Boolean forceUsedParameter) throws ApException;

	/**
	 * Returns the competition as a single string; asTemplate may be null.
	 */
	public String exportCompetition(int competitionID, Boolean asTemplate) throws ApException;

	/**
	 * The competition arrives as one string in xmlStream. The new competition id and any warning
	 * are returned through the holders.
	 */
	public void importCompetition(String competitionName, XMLGregorianCalendar competitionDate, String xmlStream, Holder<Integer> competitionID,
			Holder<ImportWarningType> warning) throws ApException;

	public void removeSquad(int squadID, boolean forceRemove, boolean forceRemoveScheduleItem) throws ApException;

	public void removeClub(int clubID, Boolean forceRemoveAthlete, Boolean forceRemoveBilling) throws ApException;

	/**
	 * The import data is passed as one string, and importStreamFormat states how to read it.
	 */
	public void importParticipants(int competitionId, ParticipantsImportStreamFormatType importStreamFormat, String importStream,
			OverridePolicyType overridePolicy) throws ApException;

	/**
	 * The price is a float, so it carries float precision.
	 */
	public void setBillingPrice(int competitionId, float billingPricePerAthlete) throws ApException;

	public DisciplinePlaceType createDisciplinePlace(DisciplinePlaceInfoDataType disciplinePlaceInfo, List<Integer> associatedDisciplines, int competitionId)
			throws ApException;

	public void modifyDisciplinePlace(int disciplinePlaceId, DisciplinePlaceInfoDataType disciplinePlaceInfo, List<Integer> associatedDisciplines,
			boolean forceRemoveScheduleItems) throws ApException;

	/**
	 * squadId is an Integer and may be null; the placement is given as a list of ids.
	 */
	public ScheduleItemType setScheduleItem(ScheduleItemInfoDataType scheduleItemInfo, Integer squadId, List<Integer> disciplinePlaceMapId) throws ApException;

	public void removeScheduleItem(int scheduleItemId) throws ApException;

	public void removeDisciplinePlace(int disciplinePlaceId, Boolean forceRemoveScheduleItem) throws ApException;

	/**
	 * Heat numbers are BigIntegers, matching an unbounded schema integer.
	 */
	public void assignHeatsToPlace(int placeOfDisciplineId, List<BigInteger> heatNo) throws ApException;

	public DisciplineGroupType createDisciplineGroup(List<Integer> disciplines, DisciplineGroupInfoDataType disciplineGroupInfo) throws ApException;

	public void setScheduleItemPrinted(int scheduleItemId, boolean printed) throws ApException;

	/**
	 * scheduleDisabled is required, while the two calendar values are objects that may be null.
	 */
	public void modifyScheduleSettings(int competitionId, boolean scheduleDisabled, XMLGregorianCalendar scheduleStart, XMLGregorianCalendar scheduleEnd)
			throws ApException;

	public void modifyDisciplineParticipantsDistributionSettings(int disciplineId, DisciplineDistributionSettingsType settings) throws ApException;

}
