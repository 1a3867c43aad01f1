package de.daltalix.webclient.documents;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.ClubShortType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.PlaceOfDisciplineType;
import de.daltalix.daltalix.junior.ScheduleItemType;
import de.daltalix.daltalix.junior.SquadScheduleItemType;
import de.daltalix.daltalix.junior.SquadType;
import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.config.classes.ScheduleTypeEnum;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.services.classes.AdditionalSquadInfo;
import de.daltalix.webclient.rest.services.classes.InfoKey;
import de.daltalix.webclient.rest.services.common.AgeClassDisciplineCollector;
import de.daltalix.webclient.rest.services.common.CompetitionInformationHelper;
import de.daltalix.webclient.rest.services.common.SquadHelper;
import de.daltalix.webclient.rest.services.common.UIInfoHelper;
import de.daltalix.webclient.rest.services.data.CompetitionInfo;
import de.daltalix.webclient.rest.services.helper.ClubAgeClassTeamSorter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ParticipantsListsContext {
    private final DataRetrievalPortType dr;

    public PrintContext<?, ?> prepareContextForSquadOverviewListPrint(final int compId, final boolean ignoreTeamsWithoutSquad) throws ApException, APJRestException {
        final List<SquadScheduleItemType> squadSchedule = dr.getSquadSchedule(compId, null);

        if (squadSchedule.isEmpty()) {
            throw new APJRestException(KnownWebClientExceptions.NOTHING_TO_PRINT_SQUAD);
        }

        // Wettkampfinformationen für Wettkampfname und -art
        final CompetitionInfo competitionInfo = getCompetitionInfo(compId);

        // Header
        // ======
        final Map.Entry<CompetitionPrintInfo, PrintHeader> competitionHeaderKeys = getCompetitionHeaderKeys(competitionInfo);
        final PrintHeader header = competitionHeaderKeys.getValue();

        final boolean showHeats = competitionInfo.isShowHeats();
        header.put("showHeatCaptions", showHeats);

        // Beschriftung der Plätze aus der Sportart-Konfiguration
        header.put("placeCaption",
                ConfigProvider.getSportsConfig()
                        .getMatchingDisciplineSettingsConfig(competitionHeaderKeys.getKey().getSportArtId(), c -> c.getPlaceLabel())
        );

        // Durchgänge lesen ?
        final Map<Integer, AdditionalSquadInfo> additionalSquadInfos;
        if (showHeats) {
            // nur laden, wenn notwendig
            additionalSquadInfos = SquadHelper.getAdditionalSquadInfos(dr, compId);
        } else {
            // An empty map makes every lookup return null, so all teams fall into heat 0 without
            // loading squad infos.
            additionalSquadInfos = new HashMap<>();
        }

        // mindestens ein Platz außerhalb eines AK-Lese-Plans muss im Plan sein
        boolean hasPlaces = false;

        // Alle Teams (incl. Pausenriege)
        final Map<Integer, List<Map.Entry<TeamType, Properties>>> heatGroupedTeamMap = new HashMap<>();
        // IDs aller in Riegen eingeteilten Teams
        final Set<Integer> teamIds = new HashSet<>();

        for (final SquadScheduleItemType ssi : squadSchedule) {
            final SquadType squad = ssi.getSquad();
            if (squad != null) {
                // Takes the start place from the first place of the first schedule item; each
                // squad entry must have at least one of each, or get(0) throws.
                final PlaceOfDisciplineType placeOfDisciplineType = ssi.getScheduleItems().get(0).getDisciplinePlace().get(0);
                final String startDiscName = placeOfDisciplineType.getDiscipline().getName();

                // ermittle Durchgang,.. => nur, wenn auch gebraucht
                final AdditionalSquadInfo additionalSquadInfo = additionalSquadInfos.get(squad.getSquadId());
                // Heat 0 means no heat number is known. It always applies when heats are hidden,
                // because the info map is then empty.
                int heatNo = 0;
                boolean delayedStart = false;

                if (additionalSquadInfo != null) {
                    heatNo = additionalSquadInfo.getHeatNumber();
                    delayedStart = additionalSquadInfo.hasDelayedStart();
                }

                // Sammle alle Teams je Durchgang...
                for (final TeamType team : squad.getAssignedTeams()) {
                    // A set, so a team assigned to several squads counts once here but appears
                    // once per squad in the heat groups.
                    teamIds.add(team.getTeamId());

                    // Properties is a Hashtable and rejects null values, so every value put here
                    // and below must be non-null.
                    final Properties teamProperties = new Properties();
                    teamProperties.put("riege", SquadHelper.getSquadName(squad));
                    teamProperties.put("pausenriege", delayedStart);

                    // bei AK-Lese-Plänen werden Platz und Startdisziplin nicht angezeigt
                    if (!placeOfDisciplineType.isAgeClassReadOnlySchedule()) {
                        hasPlaces = true;
                        teamProperties.put("place", placeOfDisciplineType.getPlace().getName());
                        teamProperties.put("startDisziplin", startDiscName);
                    } else {
                        teamProperties.put("place", "-");
                        teamProperties.put("startDisziplin", "-");
                    }

                    // nach Durchgang gruppieren
                    heatGroupedTeamMap.computeIfAbsent(heatNo, integer -> new ArrayList<>()).add(Map.entry(team, teamProperties));
                }
            }
        }

        // es dürfen keine Teams ohne Riege fehlen, außer dies wird ignoriert
        if (!ignoreTeamsWithoutSquad) {
            // Alle relevanten AK-IDs und deren Disziplinen...
            final Map<Integer, List<DisciplineType>> ageClassIdsWithSquadDisciplines = AgeClassDisciplineCollector.getAgeClassIdsWithSquadDisciplines(dr, compId);
            final List<TeamType> orginalTeams = dr.getTeams(compId, null, null, null);
            // Runs before the empty check below, so a team missing from the squads is reported
            // even if nothing would be printed.
            if (orginalTeams.stream()
                    // relevante Altersklasse
                    .filter(t -> ageClassIdsWithSquadDisciplines.containsKey(t.getAgeClass().getAgeClassId()))
                    // hat keine Riege
                    .anyMatch(t -> !teamIds.contains(t.getTeamId()))
            ) {
                throw new APJRestException(KnownWebClientExceptions.TEAM_WITHOUT_SQUAD_OVERVIEW);
            }
        }

        // keine Teams in Riegen => nichts zu drucken
        if (heatGroupedTeamMap.isEmpty()) {
            // Reached when the schedule is non-empty but no entry has a squad with teams.
            throw new APJRestException(KnownWebClientExceptions.NOTHING_TO_PRINT_SQUAD_TEAM);
        }

        // Starts und Plätze nur bei Riegenreihenfolge anzeigen
        if (ScheduleTypeEnum.SQUAD_ORDER.equals(CompetitionInformationHelper.getScheduleTypeFromUIInfo(dr, compId, ScheduleTypeEnum.PLACES_AND_TIME))) {
            // Places are shown only when all three hold: the schedule is in squad order, at least
            // one place is outside an age-class read-only schedule, and the competition has more
            // than one discipline place.
            if (hasPlaces) {
                // Plätze nur bei mehr als einem Disziplinplatz anzeigen
                hasPlaces = dr.getDisciplinePlaces(compId, null, null).size() > 1;
            }
            // Set only for squad order; other schedule types leave the key absent rather than
            // false.
            header.put("showStarts", true);
        } else {
            hasPlaces = false;
        }
        header.put("showPlaces", hasPlaces);

        // noch nach Verein/AK sortieren...
        final ClubAgeClassTeamSorter clubAgeTeamSorter = new ClubAgeClassTeamSorter();

        final List<Map.Entry<Integer, List<Map.Entry<TeamType, Properties>>>> heatGroupedTeamList = new ArrayList<>();
        final int maxHeats;
        // ohne Angabe: ein Durchgang
        if (competitionInfo.getMaxHeats() == null) {
            // With no maximum, only the groups for heat 0 and heat 1 are printed.
            maxHeats = 1;
        } else {
            maxHeats = competitionInfo.getMaxHeats();
        }
        // The range includes 0 so teams without a heat are kept. Groups with a heat number above
        // maxHeats are not added to the list. Iterating by index also puts the heats in ascending
        // order.
        for (int i = 0; i <= maxHeats; i++) {
            final List<Map.Entry<TeamType, Properties>> teamList = heatGroupedTeamMap.get(i);
            if (teamList != null) {
                // nach Verein/AK sortieren
                teamList.sort((e1, e2) -> clubAgeTeamSorter.compare(e1.getKey(), e2.getKey()));

                heatGroupedTeamList.add(Map.entry(i, teamList));
            }
        }

        // UI-Infos der Teams für eventuelle Alias laden
        final Map<InfoKey, String> teamUiInfos = UIInfoHelper.loadAllUIInfos(dr, teamIds);

        final List<Properties> heatProps = new ArrayList<>();
        for (final Map.Entry<Integer, List<Map.Entry<TeamType, Properties>>> teamEntry : heatGroupedTeamList) {
            final Properties heatProperties = new Properties();
            // Heat 0 gets no "heat" key, so the template can print its teams without a heat
            // caption.
            if (teamEntry.getKey() > 0) {
                heatProperties.put("heat", teamEntry.getKey());
            }
            final List<Properties> teamProps = new ArrayList<>();
            for (final Map.Entry<TeamType, Properties> teamInfo : teamEntry.getValue()) {
                final Properties properties = new Properties();
                final TeamType team = teamInfo.getKey();
                final ClubShortType club = team.getBillingClub();
                properties.put("schulname", club.getName());
                properties.put("schulinfo", club.getComment());

                final AgeClassType ageClass = team.getAgeClass();
                // An empty string stands in for a missing age class, because Properties cannot
                // hold null.
                String wkName = "";
                if (ageClass != null) {
                    wkName = ageClass.getName();
                }
                properties.put("wettkampf", wkName);
                properties.put("name", team.getName());

                // eventuell Alias
                addAlias(teamUiInfos, properties, team.getTeamId());

                // enthält alle bisherigen Infos...
                properties.putAll(teamInfo.getValue());

                teamProps.add(properties);
            }

            heatProperties.put("teams", teamProps);
            heatProps.add(heatProperties);
        }

        final Properties squadList = new Properties();
        squadList.put("durchgaenge", heatProps);

        // All heats go into one document, with the shared header attached to the context.
        final PrintContext<?,?> result = new PrintContext<>(Collections.singletonList(new PrintDocument<>(squadList, null)));
        result.setHeader(header);

        return result;
    }

}
