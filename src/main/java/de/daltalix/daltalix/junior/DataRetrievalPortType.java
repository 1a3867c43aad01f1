package de.daltalix.daltalix.junior;

import jakarta.jws.WebService;
import jakarta.xml.ws.Holder;

import java.util.List;

/**
 * Service endpoint interface of the data retrieval service. Filter and lookup parameters that are
 * objects may be null: a null filter does not restrict the result.
 */
@WebService(name = "DataRetrievalPortType", targetNamespace = "http://www.meetsoft.example/MeetSoft/Junior/")
public interface DataRetrievalPortType {

	/**
	 * Fills up to two holders: the age class, and the competition it belongs to. shortInfo is a
	 * Boolean and may be null.
	 */
	public void getAgeClassInfo(int ageClassID, Integer competitionID, Boolean shortInfo, Holder<AgeClassType> ageClass, Holder<CompetitionType> competition)
			throws ApException;

	/**
	 * competitionID is a primitive int and must always be given; the id list may narrow the
	 * result.
	 */
	public List<AgeClassType> getAgeClasses(int competitionID, List<Integer> ageClassIDs) throws ApException;

	/**
	 * Like getAgeClassInfo, it returns the athlete and its competition through holders instead of
	 * a return value.
	 */
	public void getAthleteInfo(int athleteID, Integer competitionID, Integer teamID, Boolean shortInfo, Holder<AthleteType> athlete,
			Holder<CompetitionType> competition) throws ApException;

	/**
	 * Only competitionID is a primitive; every other filter is an Integer or Boolean.
	 */
	public List<AthleteType> getAthletes(int competitionID, Integer ageClassID, Integer teamID, Integer clubID, Integer squadID, Integer disciplinID,
			Boolean shortInfo) throws ApException;

	public List<AthleteType> getAthletesWithRegistrations(int teamID) throws ApException;

	/**
	 * Returns one competition by its primitive id.
	 */
	public CompetitionType getCompetitionInfo(int competitionID) throws ApException;

	/**
	 * Takes no filter and returns all competitions as a list.
	 */
	public List<CompetitionType> getCompetitions() throws ApException;

	/**
	 * heatNo is an Integer and may be null, but shortParticipantInfo is a primitive boolean. Four
	 * holders return the heats, the lock state, the maximum participants per heat and a list
	 * version number.
	 */
	public void getDisciplinParticipants(int disciplinID, Integer heatNo, boolean shortParticipantInfo, Holder<List<HeatParticipantsType>> heatList,
			Holder<LockType> participantsListLocked, Holder<Integer> maxParticipantsPerHeat, Holder<Integer> listVersion) throws ApException;

	public List<DisciplineGroupType> getDisciplineGroups(int competitionID) throws ApException;

	/**
	 * Returns the discipline and its competition through holders, following the same pattern as
	 * the other info lookups.
	 */
	public void getDisciplineInfo(int disciplinID, Integer competitionID, Boolean shortInfo, Holder<DisciplineType> disciplin,
			Holder<CompetitionType> competition) throws ApException;

	public DisciplineDistributionSettingsType getDisciplineParticipantsDistributionSettings(int disciplinID) throws ApException;

	/**
	 * Here competitionID is an Integer rather than an int, so it may be null too.
	 */
	public List<DisciplinePlaceScheduleType> getDisciplinePlaceSchedules(Integer competitionID, List<Integer> disciplinePlaceIDs) throws ApException;

	public List<DisciplinePlaceType> getDisciplinePlaces(int competitionID, Integer disciplinID, Integer ageClassID) throws ApException;

	/**
	 * All three ids are Integers and may be null.
	 */
	public List<DisciplineScheduleItemType> getDisciplineSchedule(Integer competitionID, Integer disciplinID, Integer disciplinePlaceID) throws ApException;

	/**
	 * Unlike getAgeClasses, competitionID here is an Integer and may be null.
	 */
	public List<DisciplineType> getDisciplines(Integer competitionID, Integer disciplineGroupID, Integer ageClassID) throws ApException;

	public List<GlobalParametersType> getGlobalParameters(int competitionID) throws ApException;

	/**
	 * Takes a list of provider ids plus an optional heat number.
	 */
	public List<MissingResultType> getMissingResults(List<Integer> resultProviderIDs, Integer heatNo) throws ApException;

	public List<SquadDisciplinePlaceType> getPossibleDisciplinePlaces(int competitionID, Integer ageClassID) throws ApException;

	public ResultAggregatorInstanceType getResultAggregator(int resultAggregatorID) throws ApException;

	/**
	 * Returns nothing directly: the table description and its assigned results come back through
	 * the two holders.
	 */
	public void getResultTable(int resultProviderID, Holder<ResultTableType> resultTableType, Holder<List<AssignedResultType>> results) throws ApException;

	/**
	 * shortInfo is a primitive boolean here, unlike the Boolean in the other info lookups.
	 */
	public void getScheduleItemInfo(int scheduleItemID, boolean shortInfo, Holder<ScheduleItemType> scheduleItem, Holder<CompetitionType> competition)
			throws ApException;

	public SquadType getSquadInfo(int squadID) throws ApException;

	public List<SquadScheduleItemType> getSquadSchedule(int competitionID, Integer squadID) throws ApException;

	/**
	 * Two holders return the squads and a list of duplicate custom squad names.
	 */
	public void getSquads(int competitionID, Integer ageClassID, Integer disciplinID, Holder<List<SquadType>> squads,
			Holder<List<DuplicateSquadCustomNamesType>> duplicateSquadCustomNames) throws ApException;

	/**
	 * All four filters are Integers, so even competitionID may be null.
	 */
	public List<TeamType> getTeams(Integer competitionID, Integer ageClassID, Integer clubID, Integer squadID) throws ApException;

	/**
	 * assotiatedId is an Integer and may be null; the value is returned as a plain string.
	 */
	public String getUiInfo(String key, Integer assotiatedId) throws ApException;

	public List<UiInfoKeyValuePair> getUiInfos(List<UiInfoKey> keys) throws ApException;

	/**
	 * Returns one warnings entry type per list element for the given team ids.
	 */
	public List<TeamAssignmentWarningsType> validateTeamDisciplineParticipations(List<Integer> teamIDs) throws ApException;

}
