/*
 * Builds the portal upload for one age class. It reads the team result table and maps each portal
 * team's rank and formatted result into a Mannschaftsergebnis, then checks the participants of
 * those teams. The status starts at OK and becomes WARNUNG when the table reports result warnings.
 * It becomes FEHLER when the participant check fails; FEHLER is set last, so it replaces WARNUNG
 * while the warning provider ids stay set.
 */
package de.daltalix.webclient.businesslogic;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.webclient.businesslogic.exceptions.TeamAssignmentWarningsValidationException;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.exceptions.ResultProviderContext;
import de.daltalix.webclient.rest.portal.generated.model.Ergebnisse;
import de.daltalix.webclient.rest.portal.generated.model.Mannschaftsergebnis;
import de.daltalix.webclient.rest.portal.generated.model.UploadStatus;
import de.daltalix.webclient.rest.portal.generated.model.WettkampfErgebnis;
import de.daltalix.webclient.rest.services.common.ResultHelper;
import de.daltalix.webclient.rest.services.data.CompetitionInfo;
import de.daltalix.webclient.rest.services.data.results.DisciplineResult;
import de.daltalix.webclient.rest.services.data.results.TeamResultTable;
import de.daltalix.webclient.rest.services.data.results.TeamResultTableRow;

import jakarta.xml.ws.Holder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the results of one age class in the form the portal takes them.
 */
public class ResultExportLogic {

	/**
	 * Display name of the rank column; it sets the sort order and is also read on each row.
	 */
	private static final String SPECIAL_MAPPING_TEAM_RANK = "teamRank";
	private static final String SPECIAL_MAPPING_TEAM_RESULT = "teamResult";

	/**
	 * Returns null for an age class that does not come from the portal (no external id). Each team
	 * with a portal id appears once, with its best row of the "teamRank" table, in ranking order.
	 * The status is WARNUNG (with the result provider ids) when results are missing, and FEHLER
	 * (with the team warnings) when starters are registered more than once, the check that also
	 * blocks certificates.
	 */
	public static WettkampfErgebnis generateExportForAgeClass(DataRetrievalPortType dr, AgeClassType ageClass,
			CompetitionInfo competitionInfo) throws ApException, APJRestException {
		if(ageClass.getExternalCompetitionSystemId() == null) {
			return null;
		}
		int ageClassId = ageClass.getAgeClassId();
		int competitionId = competitionInfo.getCompetition().getId();
		WettkampfErgebnis export = new WettkampfErgebnis();
		// The portal id is parsed from the stored external id text.
		export.setId(CompetitionImportLogic.parseJTFOId(ageClass.getExternalCompetitionSystemId()));
		export.setInternalId(ageClassId);
		export.setName(ageClass.getName());
		export.setUploadStatus(UploadStatus.OK);

		TeamResultTable teamResultTable;
		try {
			// The first build passes true; only the result-table warning code leads to a second
			// build with false.
			teamResultTable = TeamResultTable.createTeamResultTable(dr, ageClassId, competitionId, true);
		} catch (APJRestException e) {
			// Any other error code propagates to the caller unchanged.
			if(!KnownWebClientExceptions.RESULT_TABLE_WARNINGS.equals(e.getExceptionCode())) {
				throw e;
			}
			export.setUploadStatus(UploadStatus.WARNUNG);
			// For this code, the exception context holds the ids of the result providers that have
			// warnings.
			export.setWarningResultProviderIds(((ResultProviderContext) e.getContext()).getResultProviderIds());
			teamResultTable = TeamResultTable.createTeamResultTable(dr, ageClassId, competitionId, false);
		}

		List<Mannschaftsergebnis> ergebnisse = new ArrayList<>();
		// Holds each exported team once; the same set later limits the participant check to those
		// teams.
		Set<Integer> teamIds = new HashSet<>();
		for(TeamResultTableRow row: teamResultTable.sort(SPECIAL_MAPPING_TEAM_RANK, competitionInfo.hasFilterPerRegion(), dr, new Holder<>())) {
			TeamType team = row.getAbstractAthlete().getTeam();
			// A team without a portal id is skipped before add, so it never reaches the check. A
			// team seen before is skipped too, keeping its best-ranked row: team 7 on ranks 2 and
			// 5 keeps rank 2.
			if(team.getExternalCompetitionSystemId() == null || !teamIds.add(team.getTeamId())) {
				continue;
			}
			Mannschaftsergebnis ergebnis = new Mannschaftsergebnis(CompetitionImportLogic.parseJTFOId(team.getExternalCompetitionSystemId()));
			List<DisciplineResult> rankList = row.getResultsWithDisplayName(SPECIAL_MAPPING_TEAM_RANK);
			// Without a rank column, Platz stays unset; only the first entry is read.
			if(rankList != null) {
				ergebnis.setPlatz(rankList.get(0).getResult().getRank());
			}
			List<DisciplineResult> resultList = row.getResultsWithDisplayName(SPECIAL_MAPPING_TEAM_RESULT);
			if(resultList != null) {
				// The result is formatted with the unit pattern of the teamResult column.
				ergebnis.setErgebnis(ResultHelper.getResultString(resultList.get(0).getResult(),
						teamResultTable.getResultTableType(SPECIAL_MAPPING_TEAM_RESULT).getResultUnitPattern(), true));
			}
			ergebnisse.add(ergebnis);
		}
		export.setUploadObject(new Ergebnisse(ergebnisse));

		try {
			// Runs after the upload object is filled, so a FEHLER export still carries the
			// results.
			ParticipantWarningHelper.validateBeforeCreatingResults(dr, teamIds);
		} catch (TeamAssignmentWarningsValidationException e) {
			export.setUploadStatus(UploadStatus.FEHLER);
			// The warnings are copied into a new list.
			export.setTeamAssignmentErrors(new ArrayList<>(e.getWarnings()));
		}
		return export;
	}

	private ResultExportLogic() {
	}
}
