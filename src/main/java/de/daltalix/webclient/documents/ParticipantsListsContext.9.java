package de.daltalix.webclient.documents;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.AthleteType;
import de.daltalix.daltalix.junior.CompetitionType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.IntegerConstraints;
import de.daltalix.daltalix.junior.PlaceOfDisciplineType;
import de.daltalix.daltalix.junior.SquadAssignmentType;
import de.daltalix.daltalix.junior.UiInfoKey;
import de.daltalix.daltalix.junior.UiInfoKeyValuePair;
import de.daltalix.webclient.businesslogic.CompetitionImportLogic;
import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.config.classes.WKATypesConfig;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.portal.generated.model.Mannschaftsart;
import de.daltalix.webclient.rest.portal.generated.model.Wettkampf;
import de.daltalix.webclient.rest.services.classes.OrderedScheduleItem;
import de.daltalix.webclient.rest.services.common.AgeClassHelper;
import de.daltalix.webclient.rest.services.common.BibHelper;
import de.daltalix.webclient.templates.ResultFormatType;
import de.daltalix.webclient.templates.ResultTypeType;
import de.daltalix.webclient.tools.HeightListHelper;
import de.daltalix.webclient.tools.WindHelper;

import jakarta.xml.ws.Holder;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ParticipantsListsContext {

	// properties that are kept per discipline instead of being merged
	private static final List<String> DISC_SPEC_PROPERTIES;
	private final DataRetrievalPortType dr;


	/**
	 * Groups the disciplines of one schedule item with the highest heat number, which starts at 0.
	 */
	private class ScheduleItem {
		private OrderedScheduleItem scheduleItem;
		private int maxHeatNo;
		private List<PlaceOfDisciplineType> disciplines = new ArrayList<>();

		public ScheduleItem(OrderedScheduleItem scheduleItem) {
			this.scheduleItem = scheduleItem;
			maxHeatNo = 0;
		}

		public void addDiscipline(PlaceOfDisciplineType discipline) {
			disciplines.add(discipline);
		}

		public List<PlaceOfDisciplineType> getDisciplines() {
			return disciplines;
		}

		public int getMaxHeatNo() {
			return maxHeatNo;
		}

		public void setMaxHeatNo(int maxHeatNo) {
			this.maxHeatNo = maxHeatNo;
		}

		public OrderedScheduleItem getScheduleItem() {
			return scheduleItem;
		}
	}

	/**
	 * Collecting all disciplines, merge the properties to be printed to the template
	 * @param scheduleItem
	 * @return merged discipline info of the current schedule item and the merged properties
	 * @throws ApException getUiInfos, getAgeClassInfo
	 *  
	 */		
	private Map.Entry<MergedDiscInfo, Properties> createScheduleItemProperties(ScheduleItem scheduleItem, Map<Integer, String> discHeightMap, Map<Integer, ResultFormatType> resultFormatMap, 
			Set<Integer> discIdWithStarters, boolean withResults, Map<String, WKATypesConfig.WKATypeConfig> idWKAConfigMap, final String sportArtId) throws APJRestException, ApException {

		final Properties mergedProperties = new Properties(); //common key of all disciplines of the order/competition list
		final Set<Integer> discProcessed = new HashSet<>();
		boolean squadMode = true;

		ListType listType = null;
		String disciplineType = null;
		Wettkampf.WettkampfModusEnum wkMode = null;
		Mannschaftsart teamType = null;
		Boolean isTeam = null;
		boolean mixedTeamType = false;
		Integer participantsPerStarter = null;		
		List<String> ageClassNames = new ArrayList<>();

		List<Properties> discSpecList = new ArrayList<>();
		for (PlaceOfDisciplineType place : scheduleItem.getScheduleItem().getScheduleItem().getDisciplinePlace()) {
			final DisciplineType discipline = place.getDiscipline();
			final int disciplinID = discipline.getDisciplineId();

			// A discipline can appear at several places of one schedule item; only its first place
			// is used, so the place type and age class name come from that entry.
			if (!discProcessed.add(disciplinID)) {
				continue; //Discipline already processed
			}         

			final Properties discSpecProps = new Properties();
			final WKATypesConfig.WKATypeConfig wkaTypeConfig = idWKAConfigMap.get(place.getPlace().getTypeId());
			if (wkaTypeConfig != null) {
				// Each discipline with a known place type overwrites this, so the last such
				// discipline decides "inLanes".
				mergedProperties.put("inLanes", wkaTypeConfig.isIsLaneType());
			}
			// One discipline without squad assignment switches the whole item out of squad mode.
			if (SquadAssignmentType.NO_SQUAD.equals(discipline.getSquadAssignment()) ) {
				squadMode = false;
			}	

			final Map.Entry<DisciplineInfo, Properties> disciplineInfo = createDisciplineProperties(discipline, discHeightMap.get(disciplinID), resultFormatMap.get(disciplinID), withResults, sportArtId);
			final Properties disciplineProperties = disciplineInfo.getValue();
			for (Map.Entry<Object, Object> prop : disciplineProperties.entrySet()) {
				final Object key = prop.getKey();
				Object originalValue = mergedProperties.get(key);
				if (DISC_SPEC_PROPERTIES.contains(key)) {
					discSpecProps.put(key, prop.getValue());
				} else if ("minimaleTeilnehmerzahl".equals(key)) {
					// The smallest minimum wins across disciplines, e.g. 3 and 2 give 2. Values
					// must be Integer, as put by createDisciplineProperties.
					if (originalValue == null || ((Integer) originalValue) > ((Integer) prop.getValue())) {
						mergedProperties.put(key, prop.getValue()); // use lower minimum
					}					
				} else {
					// Every non-specific property must have the same value in all disciplines of
					// the item, otherwise DISC_MISMATCH_P2 is thrown. "disziplinwkname" is never
					// stored in the merged set, so it is never compared and full names may differ.
					if ((originalValue != null) && !originalValue.equals(prop.getValue())) {					
						throw new APJRestException(KnownWebClientExceptions.DISC_MISMATCH_P2, discipline.getFullName(), (ageClassNames.toString() + " " + mergedProperties.getProperty("disziplinname")));
					}
					if (!"disziplinwkname".equals(key)) {
						mergedProperties.put(key, prop.getValue()); 
					} 
				}				
			}       
			listType = checkSame(listType, disciplineInfo.getKey().getListType(), discipline);
			disciplineType = checkSame(disciplineType, disciplineInfo.getKey().getDisciplineType(), discipline);
			wkMode = checkSame(wkMode, disciplineInfo.getKey().getWkMode(), discipline);
			// A team type mismatch is tolerated. teamType then keeps its earlier value for later
			// comparisons and is cleared after the loop.
			try {
				teamType = checkSame(teamType, disciplineInfo.getKey().getTeamType(), discipline);
			} catch(APJRestException ex) {
				//Different team type for different (combined) disciplines with athletes is possible
				if (KnownWebClientExceptions.DISC_MISMATCH_P1.getId().toString().equals(ex.getErrorId())) {
					mixedTeamType = true;
				}
			}			
			isTeam = checkSame(isTeam, disciplineInfo.getKey().isTeam(), discipline);
			participantsPerStarter = checkSame(participantsPerStarter, disciplineInfo.getKey().getParticipantsPerStarter(), discipline);

			// Discipline specific properties
			if (discIdWithStarters.contains(disciplinID)) {
				String ageClassName = place.getAgeClassName();
				discSpecProps.put("wk", ageClassName);
				ageClassNames.add(ageClassName);
				discSpecList.add(discSpecProps);
			}
		}
		// With mixed team types, settings are looked up without a team type instead of using
		// whichever type came first.
		if (mixedTeamType) {	
			teamType = null;
		}

		mergedProperties.put("disziplinspezifisch", discSpecList);
		mergedProperties.put("ZPLfdNr", scheduleItem.getScheduleItem().getOrderNumber());
		mergedProperties.put("maxLaufNr", scheduleItem.getMaxHeatNo());
		mergedProperties.put("Riegenmodus", squadMode);
		mergedProperties.put("printGenderCol", ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportArtId, disciplineType, wkMode, teamType, d -> d.getDisciplineDocumentSettings().getPrintGenderCol()));		
		mergedProperties.put("footnoteTemplates", ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportArtId, disciplineType, wkMode, teamType, d -> d.getDisciplineDocumentSettings().getFootnoteTemplatesPartlist()));

		mergedProperties.put("printTallylists", ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportArtId, disciplineType, wkMode, teamType, d -> d.getDisciplineDocumentSettings().getPrintTallylists()));
		mergedProperties.put("printNextDisciplineOfSquad", ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportArtId, disciplineType, wkMode, teamType, d -> d.getDisciplineDocumentSettings().getPrintNextDisciplineOfSquad()));    				
		mergedProperties.put("printPlaceOnRunLists", ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportArtId, disciplineType, wkMode, teamType, d -> d.getDisciplineDocumentSettings().getPrintPlaceOnRunLists()));
		mergedProperties.put("disqIfParticipantUntershoot", ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportArtId, disciplineType, wkMode, teamType, d -> d.getDisciplineDocumentSettings().getDisqIfParticipantUntershoot()));    				

		mergedProperties.put("registrationResultTemplate", ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportArtId, disciplineType, wkMode, teamType,  d ->d.getDisciplineDocumentSettings().getRegistrationResultTemplate()));

		String repoterName = ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportArtId, disciplineType, wkMode, teamType, d -> d.getDisciplineDocumentSettings().getReporterName());
		// Properties rejects null values, hence the check; without a configured name the key is
		// simply absent.
		if (repoterName != null) {
			mergedProperties.put("reporterName", repoterName);
		}

		mergedProperties.put("refereeName", ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(sportArtId,
				disciplineType, wkMode, teamType, d -> d.getDisciplineDocumentSettings().getRefereeName()));

		return Map.entry(new MergedDiscInfo(listType, disciplineType, isTeam, participantsPerStarter, wkMode, teamType), mergedProperties);
	}

	/**
	 * A null current value accepts any new value. A non-null current value must equal the new one,
	 * so a later null also throws DISC_MISMATCH_P1.
	 */
	private <T> T checkSame(T curValue, T newValue, DisciplineType discipline) throws APJRestException {
		if (curValue != null) {
			if (!curValue.equals(newValue)) {
				throw new APJRestException(KnownWebClientExceptions.DISC_MISMATCH_P1, discipline.getFullName());			
			}    	
		}
		return newValue;
	}

	/**
	 * 
	 * @param discipline DisciplineType
	 * @param withResults boolean
	 * @return Entry of discipline info and the properties of the discipline
	 * @throws ApException getUiInfos, getAgeClassInfo
	 * @throws APJRestException getAgeInfos, getMatchingDisciplineSettings
	 */
	private Map.Entry<DisciplineInfo, Properties> createDisciplineProperties(DisciplineType discipline, String heightList, ResultFormatType resultFormat, boolean withResults, final String sportArtId) throws ApException, APJRestException {
		final Properties properties = new Properties();
		properties.put("disziplinname", discipline.getName());
		properties.put("disziplinwkname", discipline.getFullName());

		boolean teamDisc = discipline.getResultTableType().isTeam();
		properties.put("teamDisziplin", teamDisc);
		Integer participantsPerStarter = discipline.getParticipantsPerStarter();
		properties.put("teilnehmerProStarter",  participantsPerStarter);
		IntegerConstraints teamParticipantsConstraints = discipline.getTeamParticipantsConstraints();
		// Zero stands for "not constrained" when the constraint or a bound is missing.
		int maxStarter = 0;
		int minStarter = 0;
		if (teamParticipantsConstraints != null) {
			BigInteger maxValue = teamParticipantsConstraints.getMaxValue();
			if (maxValue != null) {
				maxStarter = maxValue.intValue();
			}
			BigInteger minValue = teamParticipantsConstraints.getMinValue();
			if (minValue != null) {
				minStarter = minValue.intValue();
			}
		}
		properties.put("maximaleStarteranzahl", maxStarter);
		properties.put("minimaleStarteranzahl", minStarter);		
		// True only for team disciplines allowing more than one starter, e.g. a maximum of 2.
		properties.put("mehrereStaffelnProTeam", teamDisc && (maxStarter > 1 ));

		UiInfoKey key = new UiInfoKey();
		ResultTypeType discResultInfo = null;
		// Stays empty when no "Disciplin_Type" info exists; the empty value is then passed to the
		// wind check and the settings lookups.
		String disciplineType ="";
		key.setAssotiatedId(discipline.getDisciplineId());
		// Defaults to false. The loop sets it true only without results and with a print-attempts
		// info, and the check below can reset it. E.g. print attempts "3" and one result per row
		// give versuche 3, besterVersuch true; six results per row give versuche 6, besterVersuch
		// false.
		properties.put("besterVersuch", false);
		for (UiInfoKeyValuePair uiInfo : dr.getUiInfos(Collections.singletonList(key))) {
			if ("Disciplin_Type".contentEquals(uiInfo.getKey().getKey())) {
				disciplineType = uiInfo.getValue();			
			}

			if (!withResults && "Disciplin_PrintAttempts".contentEquals(uiInfo.getKey().getKey())) {
				// The value must be a decimal integer, otherwise NumberFormatException is thrown.
				properties.put("versuche", Integer.valueOf(uiInfo.getValue()));
				properties.put("besterVersuch", true);					
			}
			if ("Disciplin_ResultType".contentEquals(uiInfo.getKey().getKey())) {
				discResultInfo = CompetitionImportLogic.convertResultType(uiInfo.getValue());
			}
			if ("Disciplin_Annotation".contentEquals(uiInfo.getKey().getKey())) {
				properties.put("anmerkung", uiInfo.getValue());
			}
		}
		int attempts = discipline.getResultTableType().getResultsPerRow();

		if ((attempts > 1) || withResults) {
			properties.put("versuche", attempts);
			properties.put("besterVersuch", false);	
		}
		final AgeClassHelper.AdditionalAgeClassInfos ageInfos;
		Integer ageClassId = discipline.getAgeClassId();
		if (ageClassId != null) {		
			ageInfos = AgeClassHelper.getAgeInfos(dr, ageClassId);			
			Holder<AgeClassType> ageClassHolder = new Holder<>();
			Holder<CompetitionType> competitionHolder = new Holder<>();
			dr.getAgeClassInfo(ageClassId, null, null, ageClassHolder, competitionHolder);

			AgeClassType ageClass = ageClassHolder.value;
			// Only disciplines with an age class provide "minimaleTeilnehmerzahl"; a missing
			// minimum counts as 0.
			BigInteger minValue = ageClass.getTeamParticipantsConstraints().getMinValue();
			if (minValue == null) {
				minValue = BigInteger.ZERO;
			}    			
			properties.put("minimaleTeilnehmerzahl", minValue.intValue());
		} else {
			ageInfos = new AgeClassHelper.AdditionalAgeClassInfos(null, null, null);
		}

		// Everything that is not a distance result is a run list. For distances, a height list
		// takes precedence over a points result format.
		ListType listType = ListType.RUN;
		if (ResultTypeType.DISTANCE.equals(discResultInfo)) {				
			if (heightList != null) {
				listType = ListType.HIGHJUMP;
				properties.put("heightList", HeightListHelper.getHeights(heightList));
			} else if (ResultFormatType.RF_POINTS.equals(resultFormat) || ResultFormatType.RF_DECIMAL_POINTS.equals(resultFormat) || ResultFormatType.RF_HALF_DECIMAL_POINTS.equals(resultFormat) || 
					ResultFormatType.RF_TARGET_POINTS.equals(resultFormat) || ResultFormatType.RF_TARGET_POINT_COLLECTION.equals(resultFormat)) {
				listType = ListType.POINTS;
			} else {
				listType = ListType.TECHNICAL;
			}				
		}

		properties.put("listentyp", listType);
		properties.put("wind", WindHelper.discHasWind(ageInfos.getWkKlasse(), disciplineType));

		// Falls back to the results per row when neither the UI info nor the check above set it.
		if (!properties.containsKey("versuche")) {				
			properties.put("versuche", attempts);
		}
		properties.put("penaltiesActive", ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportArtId, disciplineType, ageInfos.getWkMode(), ageInfos.getTeamType(), d -> d.getDisciplineLogic().getPenaltiesActive()));
		properties.put("hasBibs", ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportArtId, disciplineType, ageInfos.getWkMode(), ageInfos.getTeamType(),         		    		
				d -> d.getDisciplineLogic().getHasBibs()));

		List<String> attemptNamesDefault = ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportArtId, disciplineType, ageInfos.getWkMode(), ageInfos.getTeamType(),
				d -> d.getDisciplineDocumentSettings().getAttemptNamesDefault());
		// The configured list is read as plural at index 0 and singular at index 1; fewer than two
		// entries throw IndexOutOfBoundsException.
		properties.put("attemptsNameDefaultPlural", attemptNamesDefault.get(0));
		properties.put("attemptsNameDefaultSingular", attemptNamesDefault.get(1));

		List<String> attemptNamesTime = ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportArtId, disciplineType, ageInfos.getWkMode(), ageInfos.getTeamType(),
				d -> d.getDisciplineDocumentSettings().getAttemptNamesTime());
		properties.put("attemptsNameTimePlural", attemptNamesTime.get(0));
		properties.put("attemptsNameTimeSingular", attemptNamesTime.get(1));

		return Map.entry(new DisciplineInfo(listType, disciplineType, teamDisc, participantsPerStarter, ageInfos.getWkMode(), ageInfos.getTeamType()), properties);
	}

	/*
	 * Set all properties of an athlete
	 *  @return properties of one athlete
	 */
	private Properties getPropertiesOfAthlete(AthleteType ath) {

		final Properties result = new Properties();

		result.put("vorname", ath.getName().getGivenName());
		String lastname = ath.getName().getSurName();
		String lastinitial = "";
		// E.g. "Meyer" gives "M."; a null or empty surname gives an empty initial.
		if (lastname != null && lastname.length() > 0) {
			lastinitial = lastname.charAt(0) + ".";
		}
		result.put("lastinitial", lastinitial);
		result.put("nachname", lastname);
		result.put("geschlecht", ath.getGender());
		result.put("startnr", BibHelper.concatBibs(ath, ""));
		Integer yearOfBirth = ath.getYearOfBirth();
		// Properties rejects null values, so the key is left out when the year of birth is
		// unknown.
		if (yearOfBirth != null) {
			result.put("jahrgang", yearOfBirth);
		}

		return result;
	}
}
