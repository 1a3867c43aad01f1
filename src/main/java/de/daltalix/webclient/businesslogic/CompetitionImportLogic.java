/*
 * Builds a competition on the competition-management service from a portal event. addMetaData
 * stores event facts as UI infos. createCompetitions creates one age class per portal competition,
 * then disciplines from classpath XML templates, wiring each to result-aggregator trees and
 * finally to the overall result template through matching reference labels. The ImportedDiscipline
 * records it returns are given place ids by createDefaultDisciplinePlaces. createDefaultSchedule
 * then reads the places back from the data-retrieval service, so places must exist before it runs.
 * Static helpers convert result enums and parse stored metadata UI infos back into MetaData
 * objects.
 */
package de.daltalix.webclient.businesslogic;

import de.daltalix.daltalix.junior.AgeClassInfoType;
import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.AssignResultAggregatorWarningType;
import de.daltalix.daltalix.junior.CompetitionInfoType;
import de.daltalix.daltalix.junior.CompetitionManagementPortType;
import de.daltalix.daltalix.junior.CompetitionType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplinSetupPortType;
import de.daltalix.daltalix.junior.DisciplineDistributionSettingsType;
import de.daltalix.daltalix.junior.DisciplineGroupInfoDataType;
import de.daltalix.daltalix.junior.DisciplineInfoType;
import de.daltalix.daltalix.junior.DisciplinePlaceInfoDataType;
import de.daltalix.daltalix.junior.DisciplinePlaceType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.GlobalParametersInfoType;
import de.daltalix.daltalix.junior.GlobalParametersType;
import de.daltalix.daltalix.junior.IntegerConstraints;
import de.daltalix.daltalix.junior.PlaceOfDisciplineType;
import de.daltalix.daltalix.junior.ResultAggregatorInstanceInfoType;
import de.daltalix.daltalix.junior.ResultAggregatorInstanceType;
import de.daltalix.daltalix.junior.ResultAssignmentType;
import de.daltalix.daltalix.junior.ResultTableType;
import de.daltalix.daltalix.junior.ScheduleItemInfoDataType;
import de.daltalix.daltalix.junior.SquadAssignmentType;
import de.daltalix.daltalix.junior.SquadDisciplinePlaceType;
import de.daltalix.daltalix.junior.UiInfoKey;
import de.daltalix.daltalix.junior.UiInfoKeyValueIdPair;
import de.daltalix.daltalix.junior.UiInfoKeyValuePair;
import de.daltalix.interfaces.jtfo.ParticipantImportJTFO1_0;
import de.daltalix.junior.businessobjects.ResultUnit;
import de.daltalix.junior.tools.StringTools;
import de.daltalix.webclient.businesslogic.classes.AggTreeImportResult;
import de.daltalix.webclient.businesslogic.classes.DisciplinePlaceInfo;
import de.daltalix.webclient.businesslogic.classes.RefLabelMapping;
import de.daltalix.webclient.businesslogic.classes.SpecialParameterEnum;
import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.config.classes.DisciplineConfigurations;
import de.daltalix.webclient.config.classes.ScheduleTypeEnum;
import de.daltalix.webclient.config.classes.SpecialAggMappingConfig;
import de.daltalix.webclient.config.classes.WKATypesConfig;
import de.daltalix.webclient.config.classes.WKATypesConfig.WKATypeConfig;
import de.daltalix.webclient.mappings.GeoEbene;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.messages.WebClientMessages;
import de.daltalix.webclient.rest.portal.generated.model.Disziplin;
import de.daltalix.webclient.rest.portal.generated.model.DisziplinGruppe;
import de.daltalix.webclient.rest.portal.generated.model.FieldFormat;
import de.daltalix.webclient.rest.portal.generated.model.Mannschaftsart;
import de.daltalix.webclient.rest.portal.generated.model.Veranstaltung;
import de.daltalix.webclient.rest.portal.generated.model.Wettkampf;
import de.daltalix.webclient.rest.portal.generated.model.Wettkampf.WettkampfModusEnum;
import de.daltalix.webclient.rest.services.classes.SpecialParameter;
import de.daltalix.webclient.rest.services.common.ProgressNotificationHelper;
import de.daltalix.webclient.rest.services.common.ScheduleHelper;
import de.daltalix.webclient.rest.services.data.MetaData;
import de.daltalix.webclient.rest.services.data.MetaDataType;
import de.daltalix.webclient.rest.services.data.results.SpecialAggMapping;
import de.daltalix.webclient.rest.services.data.results.SpecialParameterMapping;
import de.daltalix.webclient.templates.ConnectionsType;
import de.daltalix.webclient.templates.DisciplinTemplateType;
import de.daltalix.webclient.templates.ExternalConnectionsType;
import de.daltalix.webclient.templates.IntegerConstraint;
import de.daltalix.webclient.templates.ParametersType;
import de.daltalix.webclient.templates.ResultFormatType;
import de.daltalix.webclient.templates.ResultTemplateType;
import de.daltalix.webclient.templates.ResultTypeType;
import de.daltalix.webclient.tools.HeightList;
import de.daltalix.webclient.tools.HeightListHelper;
import de.daltalix.webclient.tools.WKANamingTool;
import de.daltalix.webclient.tools.Wettkampfklasse;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.ws.Holder;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;

import tools.jackson.core.exc.StreamReadException;
import tools.jackson.databind.DatabindException;

public class CompetitionImportLogic {
	/**
	 * Marker the portal uses for an empty annotation choice; processDisciplineAnnotation replaces
	 * it with EMPTY_ANNOTATION_OPTION before storing the options.
	 */
	private static final String EMPTY_ANNOTATION_OPTION_PORTAL = "–";
	/**
	 * Used both to split the portal annotation and to join the cleaned options back into one UI
	 * info value; splitting goes through Pattern.quote because the bar is a regex metacharacter.
	 */
	public static final String ANNOTATION_OPTION_SEPARATOR = "|";
	public static final String EMPTY_ANNOTATION_OPTION = "";
	
	/**
	 * Templates are read from the classpath under this folder, and every template name built by
	 * getTemplateName starts with the version prefix below.
	 */
	private static final String TEMPLATE_PATH = "disciplinetemplates/";
	private static final String TEMPLATE_VERSION_PREFIX = "JTFO2023_";
	
	/**
	 * Base names of result templates. The overall template runs once per age class, the group
	 * template for discipline groups with more than one discipline, and the intermediate template
	 * for single-discipline groups.
	 */
	private static final String RESULT_TEMPLATE_NAME = "Gesamtwertung";
	private static final String DISCIPLINE_GROUP_TEMPLATE_NAME = "Disziplingruppenwertung";
	private static final String INTERMEDIATE_TEMPLATE_NAME = "Zwischenwertung";

	/**
	 * UI info keys stored against a discipline id by createDisciplines and
	 * processDisciplineAnnotation.
	 */
	public static final String UI_INFO_DISCIPLINE_RESULT_TYPE = "Disciplin_ResultType";
	public static final String UI_INFO_DISCIPLINE_RESULT_FORMAT = "Disciplin_ResultFormat";
	public static final String UI_INFO_DISCIPLINE_TYPE = "Disciplin_Type";
	public static final String UI_INFO_DISCIPLINE_EXT_ID = "Disciplin_External_Id";
	public static final String UI_INFO_DISCIPLINE_ANNOTATION = "Disciplin_Annotation";
	public static final String UI_INFO_DISCIPLINE_ANNOTATION_OPTIONS = "Disciplin_Annotation_Options";

	public static final String UI_INFO_DISCIPLIN_HEIGHT_LIST = "Disciplin_HeightList";
	public static final String UI_INFO_DISCIPLINE_PRINT_ATTEMPTS = "Disciplin_PrintAttempts";
	
	/**
	 * UI info keys stored against an age class id right after the age class is created.
	 */
	public static final String UI_INFO_AGECLASS_WETTKAMPFKLASSE = "AgeClass_Wettkampfklasse";
	public static final String UI_INFO_AGECLASS_WETTKAMPFMODUS = "AgeClass_Mode";
	public static final String UI_INFO_AGECLASS_MANNSCHAFTSART = "AgeClass_TeamType";
	
	/**
	 * Special parameter ids recorded when a template parameter is filled from the counted-athletes
	 * entries of getGlobalParameterMapping.
	 */
	public static final String SPECIAL_PARAM_ID_IN_WERTUNG = "inWertung";
	public static final String SPECIAL_PARAM_ID_IN_WERTUNG_M = "inWertungM";
	public static final String SPECIAL_PARAM_ID_IN_WERTUNG_W = "inWertungW";
	
	/**
	 * Prefix for getAdditionalClubUiInfoKey; index 3 gives the key "AdditionalClubInfo_3".
	 */
	private static final String UI_INFO_ADDITIONAL_CLUB_PREFIX = "AdditionalClubInfo";

	/**
	 * Metadata ids written by addMetaData onto the competition; uiInfosToMetadata returns results
	 * keyed by these ids.
	 */
	public static final String SPORTART_ID = "sportartId";
	public static final String SPORTART_NAME = "sportartName";
	public static final String LEITUNG = "leitung";
	public static final String EBENEN_REGION = "ebenenRegion";
	public static final String GEO_EBENE_ID = "geoEbeneId";
	public static final String RUNDE = "runde";
	public static final String SAISON_ID = "saisonId";
	public static final String SAISON_NAME = "saisonName";
	public static final String JTFO_EVENT_ID = "JTFOEventId";
	public static final String COMPETITION_LOCATION = "CompetitionLocation";
	public static final String BEAUFTRAGTER = "beauftragter";
	public static final String BEAUFTRAGTER_CONTACT_DATA = "beauftragterKontakt";
	public static final String RESULT_REGION_FILTER = "regionFilterActive";

	/**
	 * Global parameter keys that createGlobalParams sets to 1.0 when the discipline configuration
	 * enables them.
	 */
	public static final String GLOBALPARAM_PENALTY_SECS = "Strafsekunden";
	public static final String GLOBALPARAM_ELECTRONIC_TIMING = "Elektronische Zeitmessung";
	
	
	/**
	 * The portal event is the only input, and comp is the target competition whose id scopes every
	 * service call. wkaTypesConfigMap goes from sport id to discipline type to WKA type config,
	 * filled once by the constructor.
	 */
	private Veranstaltung portalEvent;
	private CompetitionType comp;
	private Map<String,Map<String,WKATypeConfig>> wkaTypesConfigMap;
	/**
	 * Record of one discipline created by createDisciplines: service id, portal discipline and
	 * competition ids, discipline type, sort index in the age class, and whether it uses the
	 * schedule matrix. The place id stays null until createDefaultDisciplinePlaces sets it.
	 */
	public static class ImportedDiscipline {
		private int id;
		private long extCSId;
		private long wkextCSid;
		private String disciplineType;
		private Integer sortWkIndex;
		private Integer discPlaceId;
		private boolean squadMode;
		public ImportedDiscipline(int id, long extCSId, long wkextCSid, String disciplineType, Integer sortWkIndex, boolean squadMode) {
			super();
			this.id = id;
			this.extCSId = extCSId;
			this.wkextCSid = wkextCSid;
			this.disciplineType = disciplineType;
			this.sortWkIndex = sortWkIndex;
			this.discPlaceId = null;
			this.squadMode = squadMode;
		}
		public int getId() {
			return id;
		}
		public long getWkExtCSid() {
			return wkextCSid;
		}
		public long getExtCSId() {
			return extCSId;
		}
		public String getDisciplineType() {
			return disciplineType;
		}
		public Integer getSortWkIndex() {
			return sortWkIndex;
		}
		public void setDisciplinePlace(int disciplinePlaceId) {
			this.discPlaceId = disciplinePlaceId;
		}
		public Integer getDiscPlaceId() {
			return discPlaceId;
		}
		public boolean isSquadMode() {
			return squadMode;
		}
		
	}
	/**
	 * Indexes the WKA type configuration for lookups by sport and discipline type. A type listing
	 * sports [A,B] and discipline types [x,y] is registered under four pairs. If two types claim
	 * the same pair, HashMap.put keeps the one read later.
	 */
	public CompetitionImportLogic(Veranstaltung portalEvent, CompetitionType comp) throws StreamReadException, DatabindException, IOException {
		super();
		this.portalEvent = portalEvent;
		this.comp = comp;
		this.wkaTypesConfigMap = new HashMap<>();
		
		WKATypesConfig wkaTypesConfig = ConfigProvider.getWKATypesConfig();
		for (WKATypeConfig wkaType: wkaTypesConfig.getWkaTypes()) {
			for (String sportart: wkaType.getSportArtIds()) {
				// Inner maps are created lazily, so a sport with no configured type never gets a
				// key and createDefaultDisciplinePlaces sees null for it.
				Map<String,WKATypeConfig> config = wkaTypesConfigMap.get(sportart);
				if(config == null) {
					config = new HashMap<>();
					wkaTypesConfigMap.put(sportart, config);
				}

				for (String discType: wkaType.getDisziplinTypen()) {
					config.put(discType, wkaType);
				}
			}
		}
	}

	
	/**
	 * Only the name and the date are filled; convertDate gives a date without time zone.
	 */
	public static CompetitionInfoType getCompetitionInfo(Veranstaltung event) throws DatatypeConfigurationException {
		CompetitionInfoType competitionInfo = new CompetitionInfoType();
		competitionInfo.setName(event.getName());
		competitionInfo.setDate(convertDate(event));
		return competitionInfo;
	}
	
	/**
	 * Each value is wrapped in MetaData, which encodes id, label, mandatory and read-only flags
	 * and type into one UI info on the competition. Location, region and contact fields are
	 * editable, while ids, season, sport, level and round are read-only. The region filter entry
	 * always starts as true, with its label taken from the event's geo level.
	 */
	public void addMetaData(CompetitionManagementPortType cm) throws ApException {
		addUiInfo(cm, COMPETITION_LOCATION, "Veranstaltungsort", mapLocation(portalEvent), true, false, MetaDataType.STRING);

		addUiInfo(cm, JTFO_EVENT_ID, "Veranstaltungsnummer", mapEventId(portalEvent), true, true, MetaDataType.NN_INTEGER);
		addUiInfo(cm, SAISON_NAME, "Saison", mapSeasonName(portalEvent), true, true, MetaDataType.STRING);
		addUiInfo(cm, SAISON_ID, "Saison-ID", mapSeasonId(portalEvent), true, true, MetaDataType.NN_INTEGER);
		addUiInfo(cm, SPORTART_ID, "Sportart-ID", mapSportArtId(portalEvent), true, true, MetaDataType.STRING);
		addUiInfo(cm, SPORTART_NAME, "Sportart", mapSportArt(portalEvent), true, true, MetaDataType.STRING);
		
		addUiInfo(cm, GEO_EBENE_ID, "GeoEbenen-ID", mapGeoEbeneId(portalEvent), true, true, MetaDataType.STRING);
		addUiInfo(cm, RUNDE, "Rundenebene", mapRunde(portalEvent), true, true, MetaDataType.NN_INTEGER);
		addUiInfo(cm, EBENEN_REGION, "Ebenenregion", mapEbenenRegion(portalEvent), true, false, MetaDataType.STRING);
		
		addUiInfo(cm, LEITUNG, "Leitung", mapLeitung(portalEvent), true, false, MetaDataType.STRING);
		addUiInfo(cm, BEAUFTRAGTER, "Beauftragter", mapBeauftragter(portalEvent), true, false, MetaDataType.STRING);
		addUiInfo(cm, BEAUFTRAGTER_CONTACT_DATA, "Beauftragtenkontaktdaten", mapBeauftragterContactData(portalEvent), true, false, MetaDataType.STRING);
				
		addUiInfo(cm, RESULT_REGION_FILTER, GeoEbene.getWertungString(portalEvent.getGeoElement().getGeoEbene()), true, true, false, MetaDataType.BOOLEAN);
		
	}
	
	/**
	 * Penalties are decided by the sport-wide setting alone. Electronic timing is set when the
	 * setting matching any single portal competition's mode and team type enables it. Each key is
	 * sent in its own call. createCompetitions runs this before createDisciplines, which reads the
	 * existing keys so aggregator parameters with those names stay unchanged.
	 */
	private void createGlobalParams(CompetitionManagementPortType cm) throws ApException {
		if(ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(portalEvent.getSportartId(), null, null, null, d->d.getDisciplineLogic().getPenaltiesActive())) {
			GlobalParametersInfoType penaltyInfo = new GlobalParametersInfoType();
			penaltyInfo.setKey(GLOBALPARAM_PENALTY_SECS);
			penaltyInfo.setValue(1.0);
			cm.setGlobalParameter(comp.getId(), Collections.singletonList(penaltyInfo));
		}
		if(portalEvent.getWettkaempfe().stream()
				.filter(wk -> ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(portalEvent.getSportartId(), null, wk.getWettkampfModus(), wk.getMannschaftsart(), d->d.getDisciplineLogic().getElectronicTimingOption()))
				.findAny().isPresent()) {
			GlobalParametersInfoType timingInfo = new GlobalParametersInfoType();
			timingInfo.setKey(GLOBALPARAM_ELECTRONIC_TIMING);
			timingInfo.setValue(1.0);
			cm.setGlobalParameter(comp.getId(), Collections.singletonList(timingInfo));
		}
		
	}
	
	/**
	 * MetaData builds both the key and the encoded value. The final false is passed to setUiInfo
	 * the same way as in every other setUiInfo call here.
	 */
	private <T> void addUiInfo(CompetitionManagementPortType cm, String id, String name, T value,
			boolean mandatory, boolean readonly, MetaDataType type) throws ApException {
		MetaData<T> data =  new MetaData<>(id, name, value, mandatory, readonly,type);
		cm.setUiInfo(data.getUIInfoKey(), data.getUIInfoValue(), comp.getId(), false);
	}
	
	/**
	 * Fails fast when the event has no competitions. Global parameters come first, then the
	 * progress total, then one age class per competition with constraints and flags from the
	 * matching discipline settings. Each age class's disciplines are created before the next
	 * competition is handled, and the returned list keeps portal order.
	 */
	public List<ImportedDiscipline> createCompetitions(
			  CompetitionManagementPortType cm
			, DataRetrievalPortType dr
			, DisciplinSetupPortType ds
			) throws APJRestException, ApException, JAXBException {
		List<ImportedDiscipline> discs = new ArrayList<>();
		List<Wettkampf> wettkaempfe = portalEvent.getWettkaempfe();
		if(wettkaempfe.isEmpty()) {
			throw new APJRestException(KnownWebClientExceptions.ADAPT_XML_NOCOMP);
		}
		
		createGlobalParams(cm);
		
		// The total is one initial step plus, per competition, one step per discipline and one for
		// its overall result. Competitions with 3 and 2 disciplines give 1 + (3+1) + (2+1) = 8,
		// matching the progress updates sent from createDisciplines.
		int overallWork = 1;
		for(Wettkampf wettkampf: wettkaempfe) {
			overallWork += getOverallWorkSteps(wettkampf.getDisziplinGruppen());
		}
		ProgressNotificationHelper.updateProgressInformation(cm, 1.0, (double)overallWork, WebClientMessages.SIMPLE_COMP_PROGRESS_P1, portalEvent.getName());
		
		for(Wettkampf wk: wettkaempfe) {
			AgeClassInfoType ageClassInfo = new AgeClassInfoType();
			ageClassInfo.setName(wk.getName());
			ageClassInfo.setExternalCompetitionSystemId(ParticipantImportJTFO1_0.mapExternalId(wk.getId()).toString());
			ageClassInfo.setMaxDisciplinesPerParticipant(wk.getDisziplinenProTeilnehmer());
			// Looked up without a discipline type, so only sport, mode and team type decide auto
			// registration and the read-only schedule.
			boolean allRegMode = ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
					portalEvent.getSportartId(), 
					null, 
					wk.getWettkampfModus(), 
					wk.getMannschaftsart(), 
					d->d.getDisciplineLogic().getAutoRegistration());
			ageClassInfo.setAllParticipantsAreRegisteredAutomatically(allRegMode);
			ageClassInfo.setReadOnlySchedule(ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
					portalEvent.getSportartId(), 
					null, 
					wk.getWettkampfModus(), 
					wk.getMannschaftsart(),
					d->d.getDisciplineLogic().getReadOnlySchedule()
					)
				);
			
			// createContraints returns null when both bounds are missing, so unset portal limits
			// leave the age class unconstrained.
			ageClassInfo.setTeamParticipantsConstraints(createContraints(wk.getTeilnehmende().getMin(), wk.getTeilnehmende().getMax()));
			ageClassInfo.setMaleParticipantsConstraints(createContraints(wk.getTeilnehmendeJungen().getMin(), wk.getTeilnehmendeJungen().getMax()));
			ageClassInfo.setFemaleParticipantsConstraints(createContraints(wk.getTeilnehmendeMaedchen().getMin(), wk.getTeilnehmendeMaedchen().getMax()));
			AgeClassType newAgeClass = cm.createAgeClass(ageClassInfo, comp.getId());
			int newAgeClassId = newAgeClass.getAgeClassId();		
			// The UI info holds the id of the class derived from the competition's abbreviation,
			// not the abbreviation itself.
			cm.setUiInfo(UI_INFO_AGECLASS_WETTKAMPFKLASSE, new Wettkampfklasse(wk.getKuerzel()).getId(), newAgeClassId, false);
			cm.setUiInfo(UI_INFO_AGECLASS_WETTKAMPFMODUS, wk.getWettkampfModus().toString(), newAgeClassId, false);
			cm.setUiInfo(UI_INFO_AGECLASS_MANNSCHAFTSART, wk.getMannschaftsart().toString(), newAgeClassId, false);
			discs.addAll(createDisciplines(cm, dr, ds,wk, newAgeClass, portalEvent.getSportartId()));
			
		}
		return discs;
	}

	
	
	
	/**
	 * For each discipline group, and each discipline in it, a template is loaded and the
	 * discipline is created with its settings and UI infos. Aggregator trees are imported from the
	 * template's outputs, and their reference labels are collected per group. After each group
	 * comes a group object plus a group or intermediate evaluation, and possibly the secondary
	 * ranking flag. Finally, the overall template consumes all labels collected for the age class.
	 */
	private List<ImportedDiscipline> createDisciplines(CompetitionManagementPortType cm, DataRetrievalPortType dr, DisciplinSetupPortType ds, Wettkampf wk, AgeClassType newAgeClass, String sportArtId) 
			throws APJRestException, JAXBException, ApException {
		List<ImportedDiscipline> discs = new ArrayList<>();
		List<RefLabelMapping> refLabelIds = new ArrayList<>();
		
		// Read once per age class, after createGlobalParams, so importAggTree can pass these names
		// through unchanged instead of using template defaults.
		Set<String> currentGlobalParameters = new HashSet<>();
		for(GlobalParametersType gp: dr.getGlobalParameters(comp.getId())) {
			currentGlobalParameters.add(gp.getKey());
		}
		
		// Counts disciplines across all groups of the age class, so groups [2 disciplines, 1
		// discipline] give sort indexes 0, 1, 2 in portal order.
		Integer sortWkIndex = 0;
		List<DisziplinGruppe> disziplinGruppen = wk.getDisziplinGruppen();
		if(disziplinGruppen.isEmpty()) {
			throw new APJRestException(KnownWebClientExceptions.INVALID_COMP_CONFIG_NO_DISC_P1, wk.getName());
		}
		
		// After the inner loop this holds the group's last created discipline, which the
		// intermediate special mappings and the secondary ranking check use.
		DisciplineType currentDisc = null;
		// Once the secondary ranking parameter has been set for one group, later groups of this
		// age class skip that step.
		boolean firstSecondaryDiscFound = false;
		for(DisziplinGruppe discGrp: disziplinGruppen) {
			List<Disziplin> disziplinen = discGrp.getDisziplinen();
			if(disziplinen.isEmpty()) {
				throw new APJRestException(KnownWebClientExceptions.INVALID_COMP_CONFIG_EMPTY_DISCGROUP_P1, wk.getName());
			}
			// Labels of this group's discipline trees. They feed the group or intermediate
			// evaluation, or go straight to the overall list when neither creates anything.
			List<RefLabelMapping> groupRefLabelIds = new ArrayList<>();
			List<Integer> groupDisciplineIds = new ArrayList<>();
			for(Disziplin disc: disziplinen) {

				ProgressNotificationHelper.updateProgressInformation(cm, 1.0, null, WebClientMessages.SIMPLE_AGECLASS_DISCIPLINE_PROGRESS_P2, wk.getName(), disc.getName());
				String replacedDiscTypeString = replacePathChars(disc.getDisziplinTyp());
				// The abbreviation is stripped of path characters and then of leading and trailing
				// underscores, so "_100m._" becomes "100m" before being used in template names.
				String replacedDiscString = replacePathChars(disc.getKuerzel()).replaceAll("^_+", "").replaceAll("_+$", "");
				String replacedSportArtId = replacePathChars(portalEvent.getSportartId());
				// Lookup tries the discipline type name, then the abbreviation, then the
				// abbreviation with team type, and throws if none exists.
				DisciplinTemplateType template = loadDiscTemplate(
						  replacedSportArtId 
						, replacedDiscTypeString
						, replacedDiscString
						, wk.getMannschaftsart()
						, wk.getWettkampfModus()
						);
				DisciplineInfoType disciplinInfo = new DisciplineInfoType();
				disciplinInfo.setAgeClassId(newAgeClass.getAgeClassId());
				disciplinInfo.setName(disc.getName());
				disciplinInfo.setMaxParticipantsPerHeat(template.getDisciplinInfo().getMaxParticipantsPerHeat());
				disciplinInfo.setResultAssignment(convertResultAssignment(template.getDisciplinInfo().getResultAssignment()));
				disciplinInfo.setSquadAssignment(convertSquadAssignment(template.getDisciplinInfo().getSquadAssignment()));
				disciplinInfo.setExternalCompetitionSystemId(ParticipantImportJTFO1_0.getExtDiscId(ParticipantImportJTFO1_0.mapExternalId(wk.getId()), ParticipantImportJTFO1_0.mapExternalId(disc.getId())));
									
				disciplinInfo.setAgeClassSortIndex(sortWkIndex);
				disciplinInfo.setParticipantsPerStarter(disc.getGruppenGroesse());
					
				// When the template gives no per-row constraint, the result count is pinned, so 3
				// attempts give minimum 3 and maximum 3.
				Integer attempts = template.getDisciplinInfo().getResultTableType().getResultsPerRow();
				ResultTableType resultTable = new ResultTableType();
				resultTable.setResultsPerRow(attempts);
				resultTable.setTeam(template.getDisciplinInfo().getResultTableType().isTeam());
				// Time and rank rank lower values higher; distance does not.
				resultTable.setLowerValuesAreHigherRanked(convertResultTypeToRanking(template.getResultType()));
				// The portal's field format wins. Without one, the pattern is derived from the
				// template's result type and format.
				resultTable.setResultUnitPattern(convertFieldFormat(disc.getErgebnisFormat(), template.getResultType(), template.getResultFormat(), portalEvent.getSportartId()));
				disciplinInfo.setResultTableType(resultTable);
				IntegerConstraint resultPerRowConstraint = template.getDisciplinInfo().getResultPerRowConstraint();
				if(resultPerRowConstraint == null) {
					resultPerRowConstraint = new IntegerConstraint();
					resultPerRowConstraint.setMaxValue(attempts);
					resultPerRowConstraint.setMinValue(attempts);
				}
				disciplinInfo.setResultPerRowConstraint(createContraints(resultPerRowConstraint.getMinValue(), resultPerRowConstraint.getMaxValue()));
				// The minimum is the group's counted athletes and the maximum its starters; both
				// null gives no constraint.
				disciplinInfo.setTeamParticipantsConstraints(createContraints(discGrp.getInWertung(), discGrp.getStarter()));
				
				// Gender constraints apply only when even gender distribution is configured. They
				// sit on the discipline when the group has one discipline, or when group-level
				// constraints are not configured, and team tables always get them here. Male and
				// female share the same constraint object.
				if(ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
						sportArtId, 
						disc.getDisziplinTyp(),
						wk.getWettkampfModus(), 
						wk.getMannschaftsart(), 
						c->c.getDisciplineLogic().getEvenDistributeGenderForParticipantContraints()
						)) {
					boolean saveContraintsOnDisciplineLevel= disziplinen.size()==1 || !ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
							sportArtId, 
							disc.getDisziplinTyp(),
							wk.getWettkampfModus(), 
							wk.getMannschaftsart(), 
							c->c.getDisciplineLogic().getParticipantContraintsOnDisciplineGroupLevel()
						);

					if(saveContraintsOnDisciplineLevel || template.getDisciplinInfo().getResultTableType().isTeam()) {
						disciplinInfo.setMaleParticipantsConstraints(getGenderConstraint(discGrp.getInWertung(), template.getDisciplinInfo().getResultTableType().isTeam(), disc, wk));			
						disciplinInfo.setFemaleParticipantsConstraints(disciplinInfo.getMaleParticipantsConstraints());
					}
				}
				// The returned id scopes every following setting, UI info and aggregator link for
				// this discipline.
				currentDisc = cm.createDisciplin(disciplinInfo, comp.getId());
				Integer currentDiscID = currentDisc.getDisciplineId();
		
				// The settings come from the configuration matching this discipline type, mode and
				// team type.
				cm.modifyDisciplineParticipantsDistributionSettings(currentDiscID,
						getDisciplineDistibutionSettings(sportArtId,disc.getDisziplinTyp(),wk.getWettkampfModus(),wk.getMannschaftsart()));
				
				groupDisciplineIds.add(currentDiscID);
				

				cm.setUiInfo(UI_INFO_DISCIPLINE_RESULT_TYPE, convertResultType(template.getResultType()), currentDiscID, false);
				ResultFormatType resultFormat = template.getResultFormat();
				cm.setUiInfo(UI_INFO_DISCIPLINE_RESULT_FORMAT, convertResultFormat(resultFormat), currentDiscID, false);
				cm.setUiInfo(UI_INFO_DISCIPLINE_TYPE, disc.getDisziplinTyp(), currentDiscID, false);
				cm.setUiInfo(UI_INFO_DISCIPLINE_EXT_ID, disc.getKuerzel(), currentDiscID, false);
				processDisciplineAnnotation(discGrp.getAnmerkung(),wk,currentDiscID,disc,sportArtId,cm);
				ds.setChangedSinceAutodistribution(Collections.singletonList(currentDiscID), true);
				// Only schedule-matrix disciplines count as squad mode; createDefaultSchedule
				// leaves them out when planning place times.
				boolean squadMode = false;
				if(SquadAssignmentType.SCHEDULE_MATRIX.equals(disciplinInfo.getSquadAssignment())) {
					squadMode = true;
				}
				discs.add(new ImportedDiscipline(currentDiscID, disc.getId(), wk.getId(), disc.getDisziplinTyp(), sortWkIndex, squadMode));
				
				// Only height-format disciplines get a list. A special list for this competition
				// class and team type replaces the template's list, and nothing is stored when
				// both are null.
				if(ResultFormatType.RF_HEIGHT.equals(resultFormat)) {
					String heightList = template.getHeightList();
					
					HeightList specialHeightList = HeightListHelper.specialHeightList(new Wettkampfklasse(wk.getKuerzel()), wk.getMannschaftsart());
					
					if(specialHeightList != null) {
						heightList = HeightListHelper.getHeightList(specialHeightList);
					}
					
					if(heightList != null) {
						cm.setUiInfo(UI_INFO_DISCIPLIN_HEIGHT_LIST, heightList, currentDiscID, false);
					}
				}
				Integer printAttempts = template.getPrintAttempts();
				if(printAttempts != null) {
					cm.setUiInfo(UI_INFO_DISCIPLINE_PRINT_ATTEMPTS, String.valueOf(printAttempts), currentDiscID, false);
				}
				


				// Maps template parameter names to values from this group's counted athletes, with
				// the per-gender counts taken from this discipline.
				Map<String,GlobalParameterInfo> globalParameterMapping = getGlobalParameterMapping(cm, discGrp, disc, wk);
				
				// Maps template node ids to created service ids. The template's own output node is
				// registered as the discipline, so template nodes that refer back connect to it.
				// Because the map is shared across output connections, a node reached from several
				// trees is created once. importSpecialMappings later translates template ids
				// through it.
				Map<Integer,Integer> idMap = new HashMap<>();
				idMap.put(template.getOutputConnections().getID(), currentDiscID);
				for(ConnectionsType conn : template.getOutputConnections().getOutputConnections()) {
					AggTreeImportResult importAggTree = importAggTree(cm, Collections.singletonList(currentDiscID), conn, globalParameterMapping, idMap, 
							template.getGlobalParameters().getParameters(), currentGlobalParameters);
					groupRefLabelIds.addAll(importAggTree.getRefLabelIds());
					
					createSpecialParameters(cm, currentDiscID, importAggTree.getSpecialParameters());
				}
				// External connections on the discipline itself expose the discipline directly
				// under that label to the next evaluation level.
				for(ExternalConnectionsType conn : template.getOutputConnections().getExternalConnections()) {
					groupRefLabelIds.add(new RefLabelMapping(currentDiscID, conn.getRefLabel()));
				}
				
				// Called without a template name, so mappings are looked up by discipline type and
				// abbreviation and bound to this discipline id.
				importSpecialMappings(cm, replacedSportArtId, wk.getWettkampfModus(), null, replacedDiscTypeString, replacedDiscString, wk.getMannschaftsart(), currentDiscID, idMap);
			
				sortWkIndex++;
			}

			Integer disciplineGroupID = null;
			// A group object is made for several disciplines, or for a single one when starting is
			// recommended.
			if(groupDisciplineIds.size() > 1 ||  Boolean.TRUE.equals(discGrp.getStartErwuenscht())) {
				DisciplineGroupInfoDataType disciplineGroupInfo = new DisciplineGroupInfoDataType();
				disciplineGroupInfo.setStartRecommended(discGrp.getStartErwuenscht());
				// Group-level counts are set only when configured. Gender constraints are added
				// when even distribution is configured and any discipline in the group has group
				// size 1, and they are computed from the group's first discipline as a non-team.
				if(ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
						sportArtId, 
						null,
						wk.getWettkampfModus(), 
						wk.getMannschaftsart(), 
						c->c.getDisciplineLogic().getParticipantContraintsOnDisciplineGroupLevel())) {
					disciplineGroupInfo.setTeamParticipantsConstraints(createContraints(discGrp.getInWertung(), discGrp.getStarter()));
					if(
							  ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
									  sportArtId, 
									  null,
									  wk.getWettkampfModus(), 
									  wk.getMannschaftsart(), 
									  c->c.getDisciplineLogic().getEvenDistributeGenderForParticipantContraints()
								)
					   && discGrp.getDisziplinen().stream()
							.anyMatch(d->Integer.valueOf(1).equals(d.getGruppenGroesse()))) {
						disciplineGroupInfo.setMaleParticipantsConstraints(getGenderConstraint(discGrp.getInWertung(), false, discGrp.getDisziplinen().iterator().next(), wk));
						disciplineGroupInfo.setFemaleParticipantsConstraints(disciplineGroupInfo.getMaleParticipantsConstraints());
					}
					
				}
				
				disciplineGroupID = cm.createDisciplineGroup(groupDisciplineIds, disciplineGroupInfo).getDisciplineGroupId();
			}
			
			// Groups with several disciplines always reach this branch, since each of their
			// disciplines joined groupDisciplineIds. The group template consumes the group's
			// labels, its special parameters and mappings bind to the group id, and continue skips
			// the secondary ranking step.
			if(disziplinen.size() > 1 && disciplineGroupID != null) {
				Entry<Map<Integer,Integer>,AggTreeImportResult> createResultEvaluationResult = createResultEvaluation(cm, groupRefLabelIds, currentGlobalParameters, discGrp, wk, sportArtId, DISCIPLINE_GROUP_TEMPLATE_NAME, false);
				refLabelIds.addAll(createResultEvaluationResult.getValue().getRefLabelIds());
	
				createSpecialParameters(cm, disciplineGroupID, createResultEvaluationResult.getValue().getSpecialParameters());
				importSpecialMappings(cm, sportArtId, wk.getWettkampfModus(), DISCIPLINE_GROUP_TEMPLATE_NAME, null, null, wk.getMannschaftsart(), disciplineGroupID, createResultEvaluationResult.getKey());
				continue;
			} else {
				
				// For a single-discipline group, the team-type-specific intermediate template is
				// tried first, then the generic one. An empty id map means no aggregator was
				// created, either because no template exists or because no input name matched a
				// collected label; the group's labels then pass unchanged to the overall
				// evaluation.
				Entry<Map<Integer,Integer>,AggTreeImportResult> createResultEvaluationResult = null;
				boolean mannschaftsartSpecific = false;
				if(checkIfResultTemplateExists(sportArtId, wk.getMannschaftsart(), wk.getWettkampfModus(), INTERMEDIATE_TEMPLATE_NAME)) {
					mannschaftsartSpecific = true;
					createResultEvaluationResult = createResultEvaluation(cm, groupRefLabelIds, currentGlobalParameters, discGrp, wk, sportArtId, INTERMEDIATE_TEMPLATE_NAME, true);
				} else {
					createResultEvaluationResult = Map.entry(new HashMap<>(), new AggTreeImportResult(new ArrayList<>(), new ArrayList<>()));
				}
				if(createResultEvaluationResult.getKey().isEmpty() && checkIfResultTemplateExists(sportArtId, null, wk.getWettkampfModus(), INTERMEDIATE_TEMPLATE_NAME)) {
					 mannschaftsartSpecific = false;
					 createResultEvaluationResult = createResultEvaluation(cm, groupRefLabelIds, currentGlobalParameters, discGrp, wk, sportArtId, INTERMEDIATE_TEMPLATE_NAME, false);
				}
				if(createResultEvaluationResult.getKey().isEmpty()) {
					refLabelIds.addAll(groupRefLabelIds);
				} else {
					refLabelIds.addAll(createResultEvaluationResult.getValue().getRefLabelIds());
					// Team type is passed only when the specific template produced the nodes, so
					// the mapping lookup uses the same name. The mappings bind to the group's
					// discipline.
					importSpecialMappings(cm, sportArtId , wk.getWettkampfModus(), INTERMEDIATE_TEMPLATE_NAME, null, null, mannschaftsartSpecific?wk.getMannschaftsart():null, currentDisc.getDisciplineId(), createResultEvaluationResult.getKey());
				}
			}
			
			// When the sport has a secondary ranking, nothing has been set yet, and the group's
			// last discipline uses a team table, the discipline's UI infos are read back to find
			// its special parameters. The matching parameter is then set to "1" on its first
			// associated aggregator at the stored index.
			if(ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
					sportArtId, 
					null,
					wk.getWettkampfModus(), 
					wk.getMannschaftsart(), 
					d->d.getDisciplineLogic().getHasSecodaryRanking())
					&& !firstSecondaryDiscFound
					&& currentDisc.getResultTableType().isTeam()) {
				UiInfoKey key = new UiInfoKey();
				key.setAssotiatedId(currentDisc.getDisciplineId());
				List<UiInfoKeyValuePair> discUiInfos = dr.getUiInfos(Collections.singletonList(key));
				List<SpecialParameter> specialParameterMappings = DisciplineSettingsLogic.getValuesForSpecialParameters(
						SpecialParameterMapping.createFromUIInfo(discUiInfos), dr);
				for(SpecialParameter spm: specialParameterMappings) {
					if(SpecialParameterEnum.SECONDARY_RANKING.getId().equals(spm.getId())) {
						cm.modifyAssignedResultAggregatorParameter(spm.getAssociatedAggregatorIds().iterator().next(), BigInteger.valueOf(spm.getParameterIndex()), "1");
						firstSecondaryDiscFound = true;
					}
				}
				
			}
		}
		ProgressNotificationHelper.updateProgressInformation(cm, 1.0, null, WebClientMessages.OVERALL_RESULT_PROGRESS_P1, wk.getName());
		// The overall template must exist, since loadResultTemplate throws otherwise. Its id map
		// is used for the special mappings bound to the age class id, looked up without team type.
		Map<Integer,Integer> idMap = createResultEvaluation(cm, refLabelIds, currentGlobalParameters, null, wk, sportArtId, RESULT_TEMPLATE_NAME, false).getKey();
		
		importSpecialMappings(cm, sportArtId, wk.getWettkampfModus(), RESULT_TEMPLATE_NAME, null, null, null, newAgeClass.getAgeClassId(), idMap);
		
		return discs;
	}


	/**
	 * Default distribution settings come from the configuration matching sport, discipline type,
	 * mode and team type.
	 */
	private DisciplineDistributionSettingsType getDisciplineDistibutionSettings(String sportArtId, String disziplinTyp,
			WettkampfModusEnum wettkampfModus, Mannschaftsart mannschaftsart) {
		DisciplineConfigurations disciplineConfigurations = ConfigProvider.getDisciplineConfigurations();
		
		return disciplineConfigurations.getMatchingDisciplineSettings(sportArtId, disziplinTyp, wettkampfModus, mannschaftsart, s->s.getDefaultParticipantsDistributionSettings());
	}


	/**
	 * With an annotation and annotation choices enabled, the text is split at "|" and each option
	 * is trimmed, including horizontal whitespace via \h. The portal's empty marker becomes an
	 * empty option, the first option becomes the annotation (empty gives null), and all options
	 * are stored joined. "A | – | B" gives annotation "A" and options "A||B". Otherwise the raw
	 * annotation, possibly null, is stored.
	 */
	private void processDisciplineAnnotation(
			String anmerkung,
			Wettkampf wk,
			Integer currentDiscID,
			Disziplin disc,
			String sportartId,
			CompetitionManagementPortType cm) throws ApException {
		String annotation = null;
		if( anmerkung!=null &&
			ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
				sportartId,
				disc.getDisziplinTyp(),
				wk.getWettkampfModus(),
				wk.getMannschaftsart(),
				d->d.getDisciplineLogic().getDisciplineAnnotationChoices()
				)
			) {
			List<String> options = Arrays.asList(anmerkung.split(Pattern.quote(ANNOTATION_OPTION_SEPARATOR))).stream()
					.map(option -> option.trim().replaceAll("(^\\h*)|(\\h*$)", ""))
					.map(option -> EMPTY_ANNOTATION_OPTION_PORTAL.equals(option)?EMPTY_ANNOTATION_OPTION:option)
					.collect(Collectors.toList());
			
			// String.split drops trailing empty pieces, so an input of only separators such as "|"
			// yields no options; then the annotation stays null and no options entry is written.
			if(options.size() > 0) {
				annotation = options.get(0);
				if(EMPTY_ANNOTATION_OPTION.equals(annotation)) {
					annotation = null;
				}
				cm.setUiInfo(UI_INFO_DISCIPLINE_ANNOTATION_OPTIONS, String.join(ANNOTATION_OPTION_SEPARATOR, options), currentDiscID, false);
			}
		} else {
			annotation = anmerkung;
		}
		cm.setUiInfo(UI_INFO_DISCIPLINE_ANNOTATION, annotation, currentDiscID, false);

	}


	/**
	 * One step per discipline plus one for the age class's overall result, the same count as the
	 * progress updates in createDisciplines.
	 */
	private int getOverallWorkSteps(List<DisziplinGruppe> disziplinGruppen) {
		int worksteps = 0;
		for(DisziplinGruppe disGrp:disziplinGruppen) {
			worksteps += disGrp.getDisziplinen().size();
		}
		worksteps += 1;
		return worksteps;
	}


	/**
	 * A missing group size gives no constraint. Size 1 or less means an individual event: team
	 * tables get none, others get the per-gender counted athletes as a minimum without maximum.
	 * Larger sizes must be even and are split exactly, so size 4 gives 2..2 and size 3 throws.
	 */
	private IntegerConstraints getGenderConstraint(Integer inWertung, boolean isTeam, Disziplin disc, Wettkampf wk) throws APJRestException {
		Integer gruppenGroesse = disc.getGruppenGroesse();
		if(gruppenGroesse == null) {
			return null;
		}
		
		if(gruppenGroesse <= 1) {
			//Einzelwettbewerb
			if(isTeam) {
				return null;
			}
			return createEqualConstraint(getInWertungPerGender(inWertung, disc, wk), true);
		} else {
			if(gruppenGroesse%2 != 0) {
				throw new APJRestException(KnownWebClientExceptions.READ_DISC_INVGROUPSIZE_P2, disc.getName(), wk.getName());
			}
			return createEqualConstraint(gruppenGroesse/2,false);
		}
		
	}
	
	/**
	 * An unbounded constraint leaves the maximum unset, so only the minimum applies.
	 */
	private IntegerConstraints createEqualConstraint(int value, boolean unbounded) {
		IntegerConstraints result = new IntegerConstraints();
		result.setMinValue(BigInteger.valueOf(value));
		if(!unbounded) {
			result.setMaxValue(BigInteger.valueOf(value));
		}
		return result;
	}


	/**
	 * Each special parameter becomes one UI info on the given id, and the service is called only
	 * when there is at least one.
	 */
	private void createSpecialParameters(CompetitionManagementPortType cm, int id,
			List<SpecialParameterId> specialParameters) throws ApException {
		List<UiInfoKeyValueIdPair> uiInfos = new ArrayList<>();
		for(SpecialParameterId specialParameter: specialParameters) {
			uiInfos.add(specialParameter.getUIInfoRepresentation(id));
		}
		if(!uiInfos.isEmpty()) {
			cm.setUiInfos(uiInfos);
		}
	}
	

	/**
	 * Result mappings are applied first, then parameter mappings, both with the same lookup keys.
	 */
	private void importSpecialMappings(CompetitionManagementPortType cm, String sportArtId, WettkampfModusEnum wettkampfModus,
			String templateName, String disziplinTyp, String disziplinShortName, Mannschaftsart mannschaftsart, Integer id, Map<Integer, Integer> idMap) throws ApException {
		importSpecialMapping(cm, sportArtId , wettkampfModus, templateName, disziplinTyp, disziplinShortName, mannschaftsart, id, idMap, ConfigProvider.getSpecialResultMappingConfig());
		importSpecialMapping(cm, sportArtId , wettkampfModus, templateName, disziplinTyp, disziplinShortName, mannschaftsart, id, idMap, ConfigProvider.getSpecialParameterMappingConfig());
	}


	/**
	 * With a template name, the team-type-specific name is tried first when a team type is given,
	 * then the generic name. Without one, the lookup goes from discipline type to abbreviation to
	 * abbreviation with team type. Each found mapping is turned into UI infos on id, with template
	 * ids translated through idMap.
	 */
	private void importSpecialMapping(CompetitionManagementPortType cm, String sportArtId,
			WettkampfModusEnum wettkampfModus, String templateName, String disziplinTyp, String disziplinShortName,
			Mannschaftsart mannschaftsart, Integer id, Map<Integer, Integer> idMap,
			SpecialAggMappingConfig<?> specialResultMappingConfig) throws ApException {
		List<? extends SpecialAggMapping> specialResultMappings = null;
		if( templateName != null) {
			if(mannschaftsart != null) {
				specialResultMappings = specialResultMappingConfig.getSpecialMappings().get(getResultWkTemplateName(sportArtId, wettkampfModus, mannschaftsart, templateName));
			}
			if(specialResultMappings == null) {
				specialResultMappings = specialResultMappingConfig.getSpecialMappings().get(getResultTemplateName(sportArtId, wettkampfModus, templateName));
			}
		} else {
			specialResultMappings = specialResultMappingConfig.getSpecialMappings().get(getDisciplineTypeTemplateName(sportArtId, wettkampfModus, disziplinTyp));
			if(specialResultMappings == null) {
				specialResultMappings = specialResultMappingConfig.getSpecialMappings().get(getDisciplineTemplateName(sportArtId, wettkampfModus, disziplinShortName));
				if(specialResultMappings == null) {
					specialResultMappings = specialResultMappingConfig.getSpecialMappings().get(getDisciplineWkTemplateName(sportArtId, wettkampfModus, disziplinShortName, mannschaftsart));
				}
			}
		}
		
		if(specialResultMappings != null) {
			for(SpecialAggMapping srm: specialResultMappings) {
				cm.setUiInfos(srm.getUIInfoRepresentation(id, idMap));
			}
		}
	}


	/**
	 * Sport "S" in its default mode with base "Gesamtwertung" gives "JTFO2023_SGesamtwertung". A
	 * non-default mode M gives "JTFO2023_S#MGesamtwertung".
	 */
	private static String getTemplateName(
			String sportArtId, 
			WettkampfModusEnum wettkampfModus, 
			String templateName) {
		return TEMPLATE_VERSION_PREFIX + sportArtId + getWkModeString(sportArtId, wettkampfModus) + templateName;
	}


	/**
	 * The sport's default mode adds nothing, so its templates need no mode marker; any other mode
	 * adds "#" and the mode's string form.
	 */
	private static String getWkModeString(String sportArtId,
			WettkampfModusEnum wettkampfModus) {
		if(ConfigProvider.getSportsConfig().getMatchingDisciplineSettingsConfig(sportArtId, s->s.getDefaultWkMode()).equals(wettkampfModus)) {
			return "";
		}
		return "#" + wettkampfModus;
	}


	/**
	 * Null bounds stay unset; both null gives null rather than an empty constraint.
	 */
	private IntegerConstraints createContraints(Integer min, Integer max) {
		if(min == null && max == null) {
			return null;
		}
		IntegerConstraints integerConstraint = new IntegerConstraints();
		if(min != null) {
			integerConstraint.setMinValue(BigInteger.valueOf(min));
		}
		if(max != null) {
			integerConstraint.setMaxValue(BigInteger.valueOf(max));
		}
		return integerConstraint;
	} 
	
	
	
	/**
	 * With a group, counted-athlete values come from the given discipline, or from the group's
	 * first one when none is given. The female count always equals the male count. The discipline
	 * count is always mapped to a parameter named after the competition, without a special id. A
	 * missing count throws in getInWertungPerGender before toString is reached.
	 */
	private Map<String,GlobalParameterInfo> getGlobalParameterMapping(CompetitionManagementPortType cm, DisziplinGruppe discGrp, Disziplin disc, Wettkampf wk) throws APJRestException {
		Map<String,GlobalParameterInfo> globalParameterMapping = new HashMap<>();
		if(discGrp!=null) {
			if(disc == null) {
				disc = discGrp.getDisziplinen().get(0);
			}
			Integer inWertung = discGrp.getInWertung();
			Integer inWertungM = getInWertungPerGender(inWertung, disc, wk);
			Integer inWertungW = inWertungM;
			globalParameterMapping.put("Gewertete Athleten",  new GlobalParameterInfo(inWertung.toString(), SPECIAL_PARAM_ID_IN_WERTUNG));
			globalParameterMapping.put("Gewertete Athleten M",  new GlobalParameterInfo(inWertungM.toString(), SPECIAL_PARAM_ID_IN_WERTUNG_M));
			globalParameterMapping.put("Gewertete Athleten W",  new GlobalParameterInfo(inWertungW.toString(), SPECIAL_PARAM_ID_IN_WERTUNG_W));	
		}
		globalParameterMapping.put("Anzahl Disziplinen", new GlobalParameterInfo(wk.getName()+" Anzahl Disziplinen"));

		return globalParameterMapping;
	}
	
	
	/**
	 * The count is halved only when even gender distribution for evaluation is configured and the
	 * group size is 1. Six counted athletes then give 3 per gender and five throw; otherwise the
	 * full count is returned. The lookup ignores the sport.
	 */
	private int getInWertungPerGender(Integer inWertung, Disziplin disc, Wettkampf wk) throws APJRestException {
		if(inWertung ==  null) {
			throw new APJRestException(KnownWebClientExceptions.READ_DISC_NOWERT_P2, disc.getName(), wk.getName());
		}
		if(     ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
					null, 
					disc.getDisziplinTyp(), 
					wk.getWettkampfModus(),  
					wk.getMannschaftsart(), 
					s->s.getDisciplineLogic().getEvenDistributeGenderForEvaluation())
				&&
				disc.getGruppenGroesse() == 1){
			if(inWertung%2 != 0) {
				throw new APJRestException(KnownWebClientExceptions.READ_DISC_INVWERT_P2, disc.getName(), wk.getName());
			}
			return inWertung/2;
		}
		return inWertung;
	}


	/**
	 * Loads the result template and, for each input node, collects every created id whose label
	 * equals the input name, so two disciplines labelled "Sprint" feed one aggregator. Inputs
	 * without a match are skipped. The shared id map means nodes reached from several inputs are
	 * created once. Returns that map with the output labels and special parameters.
	 */
	private Entry<Map<Integer,Integer>,AggTreeImportResult> createResultEvaluation(CompetitionManagementPortType cm, List<RefLabelMapping> refLabelIds, Set<String> currentGlobalParameters, DisziplinGruppe discGrp, Wettkampf wk, String sportartId, String templateName, boolean useMannschaftsArt) throws JAXBException, ApException, APJRestException {
		ResultTemplateType template = loadResultTemplate(sportartId, useMannschaftsArt?wk.getMannschaftsart():null, wk.getWettkampfModus(), templateName);
		Map<Integer,Integer> idMap = new HashMap<>();
		List<RefLabelMapping> outputRefLabelIds = new ArrayList<>();
		List<SpecialParameterId> specialParameterIds = new ArrayList<>();
		for(ConnectionsType conn: template.getInputs().getAggregators().getExportAggregatorTreeNodeType()) {
			List<Integer> idsToConnect = new ArrayList<>();
			for(RefLabelMapping refLabelEntry: refLabelIds) {
				if(refLabelEntry.getRefLabel().equals(conn.getName())) {
					idsToConnect.add(refLabelEntry.getId());
				}
			}
			if(!idsToConnect.isEmpty()) {
				AggTreeImportResult resultTree = importAggTree(cm, idsToConnect, conn, 
						getGlobalParameterMapping(cm, discGrp, null, wk), idMap, template.getGlobalParameters().getParameters(), currentGlobalParameters);
				outputRefLabelIds.addAll(resultTree.getRefLabelIds());
				specialParameterIds.addAll(resultTree.getSpecialParameters());
			}
		}
		return Map.entry(idMap, new AggTreeImportResult(outputRefLabelIds,specialParameterIds));
	}
	
	/**
	 * Creates one aggregator for the node, connected to all providers, with its parameters
	 * resolved. It records its id, writes its UI infos and exposes external labels. It recurses
	 * into output nodes not yet created and links to nodes that already exist. Returns labels and
	 * special parameters of the whole subtree.
	 */
	private AggTreeImportResult importAggTree(CompetitionManagementPortType cm,
			List<Integer> resultProvider, 
			ConnectionsType topAgg,
			Map<String,GlobalParameterInfo> globalParameterMapping,
			Map<Integer,Integer> idMap,
			List<ParametersType> templateParams,
			Set<String> currentGlobalParameters
			) throws ApException {
		List<RefLabelMapping> refMap = new ArrayList<>();
		Holder<ResultAggregatorInstanceType> createdResultAggregator = new Holder<>();
		Holder<AssignResultAggregatorWarningType> warnings = new Holder<>();
		ResultAggregatorInstanceInfoType resultAggregator = new ResultAggregatorInstanceInfoType();
		resultAggregator.setTemplateID(topAgg.getAggregatorInfo().getTemplateID());
		resultAggregator.getConnectedAggregators().addAll(resultProvider);
		List<SpecialParameterId> specialParameters = new ArrayList<>();
		// Counts every parameter, numeric ones included, so a recorded index equals the
		// parameter's position in the list.
		int paramIndex = 0;
		for(String param: topAgg.getAggregatorInfo().getParameters()) {
			String mappedParam = param;
			// Numeric strings are kept as they are. Names are resolved from the mapping (recording
			// a special parameter), else from the template default when the name is not a current
			// global parameter, else kept as the name. ["2","Gewertete Athleten","Strafsekunden"]
			// with six counted athletes and penalties set gives ["2","6","Strafsekunden"].
			try {
				Double.valueOf(param);
			} catch (NumberFormatException e) {
				mappedParam = null;
				GlobalParameterInfo globalParameterInfo = globalParameterMapping.get(param);

				if(globalParameterInfo  != null) {
					mappedParam = globalParameterInfo.getValue();
					String specialParameterId = globalParameterInfo.getSpecialParameterId();
					if(specialParameterId != null) {
						specialParameters.add(new SpecialParameterId(paramIndex, specialParameterId));
					}
				}
				if(mappedParam == null) {
					//Default AP parameters
					if(!currentGlobalParameters.contains(param)) {
						//Template parameters
						for(ParametersType p: templateParams) {
							if(p.getName().equals(param)) {
								mappedParam = String.valueOf(p.getDefaultValue());
								break;
							}
						}
						if(mappedParam == null) {
							mappedParam = param;
						}
					} else {
						mappedParam = param;
					}
				}
			}
			resultAggregator.getParameters().add(mappedParam);
			paramIndex++;
		}
		cm.assignResultAggregator(resultAggregator, true, createdResultAggregator, warnings);
		Integer aggId = createdResultAggregator.value.getID();
		// Registering the node before recursing lets descendants that point back to it connect to
		// the existing aggregator.
		idMap.put(topAgg.getID(), aggId);
		// Only this node's own special parameters get its id here; those added later from
		// recursion were already assigned by their own call.
		for(SpecialParameterId specialParam: specialParameters) {
			specialParam.setAggId(aggId);
		}
		
		setUiInfos(cm, aggId, topAgg.getName(), topAgg.isVisAnalysis(), topAgg.isVisCertificate());

		for(ExternalConnectionsType conn : topAgg.getExternalConnections()) {
			refMap.add(new RefLabelMapping(aggId, conn.getRefLabel()));
		}
		
		// A node already in the id map is connected to this aggregator, not created twice.
		for(ConnectionsType agg : topAgg.getOutputConnections()) {
			Integer resAggId = idMap.get(agg.getID());
			
			if(resAggId == null){
				AggTreeImportResult importAggTree = importAggTree(cm, Collections.singletonList(aggId), agg, globalParameterMapping, idMap, templateParams, currentGlobalParameters);
				refMap.addAll(importAggTree.getRefLabelIds());
				specialParameters.addAll(importAggTree.getSpecialParameters());
			} else {
				cm.connectProviderToResultAggregator(resAggId, aggId);
			}
		}
		return new AggTreeImportResult(refMap, specialParameters);
	}
	
	
	/**
	 * The label is written only when the node has a name; the visibility flags are written only
	 * when true.
	 */
	private void setUiInfos(CompetitionManagementPortType cm, Integer aggId, String name,
			boolean visAnalysis, boolean visCertificate) throws ApException {
		List<UiInfoKeyValueIdPair> uiInfos = new ArrayList<>();
		if(name != null) {
			uiInfos.add(createInfo("Label", name, aggId));
		}
		if(visAnalysis) {
			uiInfos.add(createInfo("ResAgg_VisAnalysis", "true", aggId));
		}
		if(visCertificate) {
			uiInfos.add(createInfo("ResAgg_VisCertificate", "true", aggId));
		}
		cm.setUiInfos(uiInfos);
		
	}


	/**
	 * The value is stored as plain text, not as an id reference.
	 */
	private UiInfoKeyValueIdPair createInfo(String key, String value, Integer associatedId) {
		UiInfoKeyValueIdPair result = new UiInfoKeyValueIdPair();
		UiInfoKey infoKey = new UiInfoKey();
		infoKey.setKey(key);
		infoKey.setAssotiatedId(associatedId);
		result.setKey(infoKey);
		result.setValue(value);
		result.setValueAsId(false);
		return result;
	}


	/**
	 * Gives the UI info name of a template format; the unknown format maps to null.
	 */
	public static String convertResultFormat(ResultFormatType resultFormat) {
		switch (resultFormat) {
		case RF_POINTS:
			return "Points";
		case RF_HEIGHT:
			return "Heights";
		case RF_TARGET_POINTS:
			return "TargetPoints";
		case RF_TARGET_POINT_COLLECTION:
			return "TargetPointCollection";
		case RF_DEFAULT:
			return "Default";
		case RF_DECIMAL_POINTS:
			return "DecimalPoints";
		case RF_HALF_DECIMAL_POINTS:
			return "HalfDecimalPoints";
		case RF_UNKNOWN:
			return null;
		}
		return null;
	}

	/**
	 * Lower is better for time and rank, so those rank ascending.
	 */
	private static Boolean convertResultTypeToRanking(ResultTypeType resultType) {
		switch (resultType) {
		
		case DISTANCE:
			return false;
		case TIME:
			return true;
		case RANK:
			return true;
		}
		return false;
	}

	private static String convertResultType(ResultTypeType resultType) {
		switch (resultType) {
		case DISTANCE:
			return "Distance";
		case TIME:
			return "Time";
		case RANK:
			return "Rank";
		}
		return null;
	}
	
	/**
	 * Reverse of the enum-to-name mapping. Unknown names give null, and a null argument throws
	 * NullPointerException, as any switch on a null String does.
	 */
	public static ResultTypeType convertResultType(String resultType) {
		switch (resultType) {
		case "Distance":
			return ResultTypeType.DISTANCE;
		case "Time":
			return ResultTypeType.TIME;
		case "Rank":
			return ResultTypeType.RANK;
		}
		return null;
	}

	/**
	 * Maps the template enum to the service enum one to one; any value without a case raises the
	 * known squad assignment error.
	 */
	private static SquadAssignmentType convertSquadAssignment(de.daltalix.webclient.templates.SquadAssignmentType squadAssignment) throws APJRestException {
		switch(squadAssignment) {
		case NO_SQUAD:
			return SquadAssignmentType.NO_SQUAD;
		case SCHEDULE_MATRIX:
			return SquadAssignmentType.SCHEDULE_MATRIX;
		case ALL_SQUADS_IN_ONE_HEAT:
			return SquadAssignmentType.ALL_SQUADS_IN_ONE_HEAT;
		case RANDOM_DISTRIBUTION:
			return SquadAssignmentType.RANDOM_DISTRIBUTION;
		case TEAM_DISTRIBUTED:
			return SquadAssignmentType.TEAM_DISTRIBUTED;
		case TEAM_GROUPED:
			return SquadAssignmentType.TEAM_GROUPED;
		}
		throw new APJRestException(KnownWebClientExceptions.INT_UNKNOWN_SQUAD_ASSIGNMENT_TYPE_P1, squadAssignment.toString());
	}

	private static ResultAssignmentType convertResultAssignment(de.daltalix.webclient.templates.ResultAssignmentType resultAssignment) throws APJRestException {
		switch(resultAssignment) {
		case BY_ATHLETE_OR_TEAM:
			return ResultAssignmentType.BY_ATHLETE_OR_TEAM;
		case BY_BIB:
			return ResultAssignmentType.BY_BIB;
		case BY_LANE:
			return ResultAssignmentType.BY_LANE;
		}
		throw new APJRestException(KnownWebClientExceptions.INT_RESULT_ASSIGNMENT_TYPE_P1, resultAssignment.toString());
	}

	/**
	 * Without a portal format, distance uses the points patterns for point formats and "$(.2)"
	 * otherwise. Time uses the sport's configured default format, and any other result type gives
	 * null. With a portal format, both metre formats give "$(.2)", the default type gives null,
	 * and unlisted formats throw.
	 */
	private static String convertFieldFormat(FieldFormat fieldFormat, ResultTypeType resultTypeType, ResultFormatType resultFormatType, String sportArtId)
			throws APJRestException {
		if (fieldFormat == null) {
			switch (resultTypeType) {

			case DISTANCE:
				switch (resultFormatType) {
				case RF_POINTS:
					return ResultUnit.UNIT_PATTERN_POINTS;
				case RF_DECIMAL_POINTS:
					return ResultUnit.UNIT_PATTERN_DECIMAL_POINTS;
				case RF_HALF_DECIMAL_POINTS:
					return ResultUnit.UNIT_PATTERN_HALF_DECIMAL_POINTS;
				}
				return "$(.2)";
			case TIME:			
				return ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(sportArtId, null, null, null, d->d.getDisciplineLogic().getDefaultTimeFormat());

			default:
				return null;
			}
		}

		switch (fieldFormat) {
		case DD_DD__SECONDS_HUNDRETH:
			return ResultUnit.UNIT_PATTERN_TIME_SHORT;
		case DD_DD_DD__MINUTES_SECONDS_HUNDRETH:
			return ResultUnit.UNIT_PATTERN_TIME_LONG;
		case D_DD__METRES_CENTIMETRES:
			return "$(.2)";
		case DD_DD__METRES_CENTIMETRES:
			return "$(.2)";
		case TYPE_DEFAULT:
			return null;
			default:
				throw new APJRestException(KnownWebClientExceptions.INT_UNKNOWN_FIELD_FORMAT_P1, fieldFormat.toString());

		}
	}


	/**
	 * For sport S in its default mode, type T, abbreviation K and team type W, the files tried are
	 * "JTFO2023_S_T.adt", "JTFO2023_S-K.adt" and "JTFO2023_S-K-W.adt" under the template folder,
	 * in that order.
	 */
	private DisciplinTemplateType loadDiscTemplate(
			String sportArtId
			, String disziplinTyp
			, String discShortName
			, Mannschaftsart mannschaftsart
			, WettkampfModusEnum wettkampfModus) throws APJRestException, JAXBException {
		//load resource; each template is read while its stream is still open
		try (InputStream disciplineTypeStream = getClass().getClassLoader()
				.getResourceAsStream(TEMPLATE_PATH + this.getDisciplineTypeTemplateName(sportArtId, wettkampfModus, disziplinTyp) + ".adt")) {
			if (disciplineTypeStream == null) {
				try (InputStream disciplineStream = getClass().getClassLoader()
						.getResourceAsStream(TEMPLATE_PATH + this.getDisciplineTemplateName(sportArtId, wettkampfModus, discShortName) + ".adt")) {
					if (disciplineStream == null) {
						try (InputStream disciplineWkStream = getClass().getClassLoader()
								.getResourceAsStream(TEMPLATE_PATH + this.getDisciplineWkTemplateName(sportArtId, wettkampfModus, discShortName, mannschaftsart) + ".adt")) {
							if (disciplineWkStream == null) {
								throw new APJRestException(KnownWebClientExceptions.DISCTEMPL_LOAD_ERROR_P2, disziplinTyp,
										sportArtId);
							}
							return unmarshalDiscTemplate(disciplineWkStream);
						}
					}
					return unmarshalDiscTemplate(disciplineStream);
				}
			}
			return unmarshalDiscTemplate(disciplineTypeStream);
		} catch (IOException e) {
			throw new APJRestException(KnownWebClientExceptions.STREAM_CLOSING_ERROR);
		}
	}

	/**
	 * A new JAXB context is built for every template read.
	 */
	private DisciplinTemplateType unmarshalDiscTemplate(InputStream templateStream) throws JAXBException {
		JAXBContext context = JAXBContext.newInstance(DisciplinTemplateType.class);
		return (DisciplinTemplateType) context.createUnmarshaller().unmarshal(templateStream);
	}

	private String getDisciplineTypeTemplateName(String sportArtId, WettkampfModusEnum wettkampfModus, String disziplinTyp) {
		return getTemplateName(sportArtId, wettkampfModus, "_" + disziplinTyp);
	}

	private String getDisciplineTemplateName(String sportArtId, WettkampfModusEnum wettkampfModus, String disziplinShortName) {
		return getTemplateName(sportArtId, wettkampfModus, "-" + disziplinShortName);
	}

	private String getDisciplineWkTemplateName(String sportArtId, WettkampfModusEnum wettkampfModus, String disziplinShortName, Mannschaftsart mannschaftsart) {
		return getTemplateName(sportArtId, wettkampfModus, "-" + disziplinShortName + "-" + mannschaftsart.toString());
	}

	/**
	 * Removes plus, slash, dot, caret, colon, comma and backslash so the value can be part of a
	 * resource name.
	 */
	public String replacePathChars(String disziplinTyp) {
		return disziplinTyp.replaceAll("[\\+\\/\\.\\^:,\\\\]", "");
	}


	/**
	 * Opens the resource only to test that it exists and closes it again at once.
	 */
	private boolean checkIfResultTemplateExists(String sportartId, Mannschaftsart mannschaftsart, WettkampfModusEnum wettkampfModus, String resultTemplateName) throws APJRestException {
		try (InputStream templateStream = getResultTemplateStream(sportartId, mannschaftsart, wettkampfModus, resultTemplateName)) {
			return templateStream != null;
		}  catch (IOException e) {
			throw new APJRestException(KnownWebClientExceptions.STREAM_CLOSING_ERROR);
		}
	}

	/**
	 * Result templates use the ".art" extension; a team type adds "-" and its name after the base
	 * name.
	 */
	private InputStream getResultTemplateStream(String sportartId, Mannschaftsart mannschaftsart,
			WettkampfModusEnum wettkampfModus, String resultTemplateName) {
		if(mannschaftsart != null) {
			return getClass().getClassLoader().getResourceAsStream(TEMPLATE_PATH + this.getResultWkTemplateName(sportartId, wettkampfModus, mannschaftsart, resultTemplateName) + ".art");
		}
		return getClass().getClassLoader().getResourceAsStream(TEMPLATE_PATH + this.getResultTemplateName(sportartId, wettkampfModus, resultTemplateName) + ".art");
	}


	/**
	 * A missing template throws with the base name, and the template is parsed while its stream is
	 * still open.
	 */
	private ResultTemplateType loadResultTemplate(String sportartId, Mannschaftsart mannschaftsart, WettkampfModusEnum wettkampfModus, String resultTemplateName) throws JAXBException, APJRestException {
		try (InputStream templateStream = getResultTemplateStream(sportartId, mannschaftsart, wettkampfModus, resultTemplateName)) {
			if (templateStream == null) {
				throw new APJRestException(KnownWebClientExceptions.INVALID_COMP_CONFIG_TEMPLATE_NOT_FOUND_P1, resultTemplateName);
			}
			JAXBContext context = JAXBContext.newInstance(ResultTemplateType.class);
			return (ResultTemplateType) context.createUnmarshaller().unmarshal(templateStream);
		} catch (IOException e) {
			throw new APJRestException(KnownWebClientExceptions.STREAM_CLOSING_ERROR);
		}
	}

	private String getResultTemplateName(String sportArtId, WettkampfModusEnum wettkampfModus, String templateBaseName) {
		return getTemplateName(sportArtId, wettkampfModus, templateBaseName);
	}
	
	/**
	 * Base "Zwischenwertung" for sport S in its default mode with team type W gives
	 * "JTFO2023_SZwischenwertung-W".
	 */
	private String getResultWkTemplateName(String sportArtId, WettkampfModusEnum wettkampfModus, Mannschaftsart mannschaftsart, String templateBaseName) {
		return getTemplateName(sportArtId, wettkampfModus, templateBaseName + "-" + mannschaftsart.toString());
	}
	
	
	/**
	 * Groups disciplines by the name of their WKA type's first place and creates one place per
	 * name, with lanes 1..n for lane types or a maximum group size otherwise. A sport without WKA
	 * types returns before any place is made, and a discipline type without a config throws. The
	 * returned list is a new list over the same objects, so the caller's entries receive place ids
	 * too.
	 */
	public List<ImportedDiscipline> createDefaultDisciplinePlaces(
			CompetitionManagementPortType cm, List<ImportedDiscipline> disciplines) throws ApException, APJRestException {
		List<ImportedDiscipline> disciplinesToAssign = new ArrayList<>(disciplines);
		Map<String,DisciplinePlaceInfo> disciplinePlacesToCreate = new HashMap<>();
		for(ImportedDiscipline discEntry: disciplinesToAssign) {
			Map<String, WKATypeConfig> wkaTypes = wkaTypesConfigMap.get(portalEvent.getSportartId());
			if(wkaTypes == null) {
				return disciplinesToAssign;
			}
			String disciplineType = discEntry.getDisciplineType();
			WKATypeConfig wkaTypeConfig = wkaTypes.get(disciplineType);
			if(wkaTypeConfig == null) {
				throw new APJRestException(KnownWebClientExceptions.WKATYPE_ERR_P1, disciplineType);
			}
			String wkaName = WKANamingTool.getWKAName(wkaTypeConfig, 1);
			DisciplinePlaceInfo disciplinePlaceInfo = disciplinePlacesToCreate.get(wkaName);
			if(disciplinePlaceInfo == null) {
				DisciplinePlaceInfoDataType disciplinePlaceInfoData = new DisciplinePlaceInfoDataType();
				disciplinePlaceInfoData.setName(wkaName);
				disciplinePlaceInfoData.setTypeId(wkaTypeConfig.getId());
				disciplinePlaceInfoData.setIndexInType(BigInteger.ONE);
				Integer defaultSize = wkaTypeConfig.getDefaultSize();
				if(defaultSize != null) {
					if(wkaTypeConfig.isIsLaneType()) {
						List<BigInteger> availableLanes = disciplinePlaceInfoData.getAvailableLanes();
						for(int i=1;i<=defaultSize;i++) {
							availableLanes.add(BigInteger.valueOf(i));
						}
					} else {
						disciplinePlaceInfoData.setMaxGroupSize(BigInteger.valueOf(defaultSize));
					}
				}
				disciplinePlaceInfo = new DisciplinePlaceInfo(disciplinePlaceInfoData);
				disciplinePlacesToCreate.put(wkaName, disciplinePlaceInfo);
			}
			disciplinePlaceInfo.addDiscipline(discEntry.getId());
		}
		// After each place is created, its id is given to every discipline it was created for.
		for(DisciplinePlaceInfo dpi: disciplinePlacesToCreate.values()) {
			List<Integer> associatedDisciplines = dpi.getAssociatedDisciplines();
			DisciplinePlaceType discplinePlace = cm.createDisciplinePlace(dpi.getDisciplinePlaceInfoDataType(), associatedDisciplines, comp.getId());
			for(ImportedDiscipline discEntry: disciplinesToAssign) {
				if(associatedDisciplines.contains(discEntry.getId())) {
					discEntry.setDisciplinePlace(discplinePlace.getDisciplinePlaceId());
				}
			}
		}
		return disciplinesToAssign;
	}



	/**
	 * Durations of 1, 30 and 15 minutes, built in the static block because the factory throws a
	 * checked exception.
	 */
	public final static Duration ORDER_SCHEDULE_STEP;
	public final static Duration DEFAULT_SCHEDULE_DURATION;
	public final static Duration DEFAULT_DELAYED_START_OFFSET;
	private static final int DEFAULT_SCHEDULE_STEP_MIN = 15;
	public static final String UIINFO_SCHEDULE_MODE = "ScheduleMode";
	static {
		try {
			ORDER_SCHEDULE_STEP = DatatypeFactory.newInstance().newDuration(true, 0, 0, 0, 0, 1, 0);
			DEFAULT_SCHEDULE_DURATION = DatatypeFactory.newInstance().newDuration(true, 0, 0, 0, 0, 30, 0);
			DEFAULT_DELAYED_START_OFFSET = DatatypeFactory.newInstance().newDuration(true, 0, 0, 0, 0, 15, 0);
		} catch (DatatypeConfigurationException e) {
			// Wrapping in RuntimeException makes a factory failure stop class initialisation.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Each call returns a new 08:00 or 18:00 time without a zone, so callers can change it freely.
	 */
	public static XMLGregorianCalendar getScheduleDefaultStartTime() throws DatatypeConfigurationException {
		return DatatypeFactory.newInstance().newXMLGregorianCalendarTime(8, 0, 0, DatatypeConstants.FIELD_UNDEFINED);
	}
	public static XMLGregorianCalendar getScheduleDefaultEndTime() throws DatatypeConfigurationException {
		return DatatypeFactory.newInstance().newXMLGregorianCalendarTime(18, 0, 0, DatatypeConstants.FIELD_UNDEFINED);
	}
	
	/**
	 * The schedule type comes from the sports configuration and is stored on the competition.
	 * ORDER_ONLY only orders: disciplines from SchedulePresort get times one minute apart from
	 * midnight, so the first is 00:01. PLACES_AND_TIME sets an 08:00–18:00 window. Every non-squad
	 * discipline entry then gets 30-minute slots in sequence per place, starting from the buffered
	 * start time.
	 */
	public void createDefaultSchedule(CompetitionManagementPortType cm, DataRetrievalPortType dr,List<ImportedDiscipline> disciplines, CompetitionType competition) throws ApException, DatatypeConfigurationException {
		ScheduleTypeEnum scheduletype = ConfigProvider.getSportsConfig().getMatchingDisciplineSettingsConfig(portalEvent.getSportartId(), s->s.getScheduleType());
		cm.setUiInfo(UIINFO_SCHEDULE_MODE, scheduletype.getUiInfoValue(), comp.getId(), false);
		switch (scheduletype) {
		case ORDER_ONLY:
			List<Integer> sortedDiscIds = SchedulePresort.sortDiscForSWISchedule(disciplines);
			Map<Integer, Integer> discToDiscPlaceMap = getDiscPlaceMap(dr);
			XMLGregorianCalendar dummyCalendar = getScheduleOrderBaseTime();
			for(Integer discId: sortedDiscIds) {
				dummyCalendar.add(ORDER_SCHEDULE_STEP);
				ScheduleItemInfoDataType scheduleItemInfo = new ScheduleItemInfoDataType();
				scheduleItemInfo.setTime(dummyCalendar);
				cm.setScheduleItem(
						scheduleItemInfo,
						null,
						Collections.singletonList(
								discToDiscPlaceMap.get(discId)));
			}
			break;
		case PLACES_AND_TIME:
			cm.modifyScheduleSettings(
					comp.getId(), 
					comp.isScheduleDisabled(), 
					getScheduleDefaultStartTime(), 
					getScheduleDefaultEndTime());
			List<SquadDisciplinePlaceType> possibleDisciplinePlaces = dr.getPossibleDisciplinePlaces(comp.getId(), null);
			
			Map<Integer,List<Integer>> placeToDisciplinesMap = new HashMap<>();
			Map<Integer,ImportedDiscipline> importedDiscMap = new HashMap<>();
			for(ImportedDiscipline impDisc: disciplines) {
				importedDiscMap.put(impDisc.getId(), impDisc);
			}
			for(SquadDisciplinePlaceType discPlaceType: possibleDisciplinePlaces) {
				for(PlaceOfDisciplineType place: discPlaceType.getDisciplinePlaces()) {
					ImportedDiscipline importedDiscipline = importedDiscMap.get(place.getDiscipline().getDisciplineId());
					// Squad-mode disciplines are left out; entries for disciplines not in the
					// imported list are still scheduled.
					if(importedDiscipline!=null && importedDiscipline.isSquadMode()) {
						continue;
					}
					int disciplinePlaceId = place.getPlace().getDisciplinePlaceId();
					List<Integer> discList = placeToDisciplinesMap.get(disciplinePlaceId);
					if(discList == null) {
						discList = new ArrayList<>();
						placeToDisciplinesMap.put(disciplinePlaceId, discList);
					}
					discList.add(place.getId());
				}
			}
			for(List<Integer> placeEntryIds: placeToDisciplinesMap.values()) {
				XMLGregorianCalendar startCalendar = ScheduleHelper.ScheduleTimeMethods.getScheduleStartTimeWithBuffer(competition);
				XMLGregorianCalendar endCalendar = ScheduleHelper.ScheduleTimeMethods.getScheduleStartTimeWithBuffer(competition);
				endCalendar.add(DEFAULT_SCHEDULE_DURATION);
				
				for(Integer placeId:  placeEntryIds) {
					ScheduleItemInfoDataType scheduleItemInfo = new ScheduleItemInfoDataType();
					scheduleItemInfo.setTime(startCalendar);
					scheduleItemInfo.setPlannedEnd(endCalendar);
					cm.setScheduleItem(
							scheduleItemInfo,
							null,
							Collections.singletonList(
									placeId));
					startCalendar.add(DEFAULT_SCHEDULE_DURATION);
					endCalendar.add(DEFAULT_SCHEDULE_DURATION);
					// When the advanced end would pass the buffered end time, the next entry at
					// this place restarts at the buffered start, so slots wrap to the start of the
					// day.
					if(endCalendar.toGregorianCalendar().toInstant().isAfter(ScheduleHelper.ScheduleTimeMethods.getScheduleEndTimeWithBuffer(competition).toGregorianCalendar().toInstant())) {
						startCalendar = ScheduleHelper.ScheduleTimeMethods.getScheduleStartTimeWithBuffer(competition);
						endCalendar = (XMLGregorianCalendar) startCalendar.clone();
						endCalendar.add(DEFAULT_SCHEDULE_DURATION);
					}
				}
			}
			break;
		}
	}

	/**
	 * Midnight without a zone; ORDER_ONLY adds one step per discipline to it.
	 */
	public static XMLGregorianCalendar getScheduleOrderBaseTime() throws DatatypeConfigurationException {
		return DatatypeFactory.newInstance().newXMLGregorianCalendarTime(0, 0, 0, DatatypeConstants.FIELD_UNDEFINED);
	}
	
	/**
	 * Maps discipline id to its place-of-discipline entry id; when a discipline has several
	 * places, the last one listed wins.
	 */
	private Map<Integer,Integer> getDiscPlaceMap(DataRetrievalPortType dr) throws ApException{
		Map<Integer,Integer> discToDiscPlaceMap = new HashMap<>();
		for(SquadDisciplinePlaceType discPlaceType: dr.getPossibleDisciplinePlaces(comp.getId(), null)) {
			for(PlaceOfDisciplineType place: discPlaceType.getDisciplinePlaces()) {
				discToDiscPlaceMap.put(place.getDiscipline().getDisciplineId(), place.getId());
			}
			
		}

		return discToDiscPlaceMap;
	}



	
	/**
	 * Reads keys starting "MetaData_" whose value is "<type prefix>_<value>", skipping values
	 * without "_" or with an unknown prefix. The key part after the first "_" splits at the next
	 * "_" into id and name. A trailing "*" marks mandatory and "!" read-only, with "*!" meaning
	 * both. The id loses its flag characters, and the name loses one trailing character plus one
	 * more when mandatory. Later entries with the same id overwrite earlier ones.
	 */
	public static Map<String, MetaData<?>> uiInfosToMetadata(List<UiInfoKeyValuePair> uiinfos) {
		Map<String,MetaData<?>> result = new HashMap<>();
		for(UiInfoKeyValuePair uiInfo: uiinfos) {
			String key = uiInfo.getKey().getKey();
			if(!key.startsWith("MetaData_")) {
				continue;
			}
			String rawvalue = uiInfo.getValue();
			Integer splitpos = rawvalue.indexOf("_");
			
			if(splitpos < 0) {
				continue;
			}
			String value = rawvalue.substring(splitpos+1);
			MetaDataType metaDataType = MetaDataType.getByPrefix(rawvalue.substring(0,splitpos));
			if(metaDataType==null) {
				continue;
			}
			
			String rawKey = uiInfo.getKey().getKey();
			splitpos = rawKey.indexOf("_");
			String rawId = rawKey.substring(splitpos+1);
			splitpos = rawId.indexOf("_");
			
			String rawName = rawId.substring(splitpos+1);
			rawId = rawId.substring(0,splitpos);
			
			// An id part shorter than two characters is skipped.
			if(splitpos < 2) {
				continue;
			}
			boolean mandatory = '*' == rawId.charAt(splitpos-1);
			boolean readonly = false;
			if('!' == rawId.charAt(splitpos-1)) {
				readonly = true;
				mandatory = '*' == rawId.charAt(splitpos-2);
			}

			int cutoff = 1;
			if(mandatory) {
				cutoff += 1;
			}
			String name = rawName.substring(0, rawName.length()-cutoff);
			cutoff = 0;
			if(mandatory) {
				cutoff += 1;
			}
			if(readonly) {
				cutoff += 1;
			}
			String id = rawId.substring(0, rawId.length()-cutoff);
			
			
			
			switch(metaDataType) {
			case STRING:
				result.put(id, new MetaData<String>(id, name, value, mandatory, readonly, metaDataType));
				break;
			case BOOLEAN:
				result.put(id, new MetaData<Boolean>(id, name, Boolean.valueOf(value), mandatory, readonly, metaDataType));
				break;
			case DATE:
				// Dates are stored as epoch seconds; any fractional part is dropped by intValue.
				result.put(id, new MetaData<Date>(id, name, Date.from(java.time.Instant.ofEpochSecond(Double.valueOf(value).intValue())), mandatory, readonly, metaDataType));
				break;
			case FLOAT:
				result.put(id, new MetaData<Double>(id, name, Double.valueOf(value), mandatory, readonly, metaDataType));
				break;		
			case NN_INTEGER:
				result.put(id, new MetaData<Long>(id, name, Long.valueOf(value), mandatory, readonly, metaDataType));
				break;
			}

		}		
		return result;
	}



	/**
	 * Keeps only year, month and day of the portal date, with the zone left undefined.
	 */
	private static XMLGregorianCalendar convertDate(Veranstaltung event) throws DatatypeConfigurationException {
		return DatatypeFactory.newInstance().newXMLGregorianCalendarDate(
				event.getDatum().getYear(), 
				event.getDatum().getMonthValue(), 
				event.getDatum().getDayOfMonth(), 
				DatatypeConstants.FIELD_UNDEFINED);
	}
	
	/**
	 * Postcode, a space and the place name.
	 */
	private static String mapLocation(Veranstaltung event) {
		de.daltalix.webclient.rest.portal.generated.model.Ort ort = event.getOrt();
		return ort.getPlz() + " " + ort.getName();
	}
	private static Long mapEventId(Veranstaltung event) {
		return event.getId();
	}
	private static String mapSeasonName(Veranstaltung event) {
		return event.getSaisonName();
	}
	private static Long mapSeasonId(Veranstaltung event) {
		return event.getSaisonId();
	}
	private static String mapSportArtId(Veranstaltung event) {
		return event.getSportartId();
	}
	private static String mapSportArt(Veranstaltung event) {
		return event.getSportartName();
	}
	private static String mapGeoEbeneId(Veranstaltung event) {
		return event.getGeoElement().getGeoEbene().name();
	}
	/**
	 * Round number widened to long for the non-negative integer metadata type.
	 */
	private Long mapRunde(Veranstaltung event) {
		return event.getRunde().longValue();
	}
	private static String mapEbenenRegion(Veranstaltung event) {
		return event.getGeoElement().getName();
	}
	private static String mapLeitung(Veranstaltung event) {
		return personToString(event.getLeitung());
	}
	private static String mapBeauftragter(Veranstaltung event) {
		return ParticipantImportJTFO1_0.getPersonName(event.getBeauftragter());
	}
	/**
	 * Mobile and email give "Tel.: m, Mail: e", one of them gives only its part, and neither gives
	 * an empty string. Missing means StringTools.trim returned null.
	 */
	private static String mapBeauftragterContactData(Veranstaltung event) {
		de.daltalix.webclient.rest.portal.generated.model.Person person = event.getBeauftragter();
		String email = StringTools.trim(person.getEmail());
		String mobile = StringTools.trim(person.getMobiltelefon());
		String result = "";
		if(mobile != null) {
			result += "Tel.: " + mobile;
			if(email != null) {
				result += ", ";
			}
		}
		if(email != null) {
			result += "Mail: " + email;
		}
		return result;

	}

	/**
	 * "First Last (mobile, email)"; the parentheses appear only when at least one contact value is
	 * present.
	 */
	private static String personToString(de.daltalix.webclient.rest.portal.generated.model.Person person) {
		String result = StringTools.trim(person.getVorname()) + " " + StringTools.trim(person.getNachname());
		String email = StringTools.trim(person.getEmail());
		String mobile = StringTools.trim(person.getMobiltelefon());
		if(email != null || mobile != null) {
			result += " (";
			if(mobile != null) {
				result += mobile;
				if(email != null) {
					result += ", ";
				}
			}
			if(email != null) {
				result += email;
			}
			result += ")";
		}
		return result;
	}
	
	
	/**
	 * "JTFO_42" and "42" both give 42. Any failure while parsing prints the stack trace and raises
	 * the known invalid-id error.
	 */
	public static long parseJTFOId(String externalCompetitionSystemId) throws APJRestException {
		try {
			String id = externalCompetitionSystemId;
			if(externalCompetitionSystemId.startsWith("JTFO_")) {
				id = externalCompetitionSystemId.split("JTFO_")[1];
			}
			return Long.parseLong(id);
		} catch (Exception e) {
			e.printStackTrace();
			throw new APJRestException(KnownWebClientExceptions.INVALID_EXT_ID_FORMAT);	
		}
	}
	
	
	
	/**
	 * Builds per-index keys for additional club infos from the shared prefix.
	 */
	public static String getAdditionalClubUiInfoKey(int index) {
		return UI_INFO_ADDITIONAL_CLUB_PREFIX + "_" + index;
	}
	
}
