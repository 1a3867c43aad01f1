/*
 * Serves REST endpoints that build team certificates, either for one age class from its ranked
 * team table or for every team of a competition as blanks, and deliver them as a streamed PDF or
 * as a semicolon-separated CSV. getCertData reads metadata and results inside a read-only
 * transaction. It turns each ranked team into one or more documents through generateTeamCert,
 * which mutates a single shared Properties object and clones it for each document. A digest fed
 * across those documents gives a print hash per age class, which markPrinted later stores and
 * markUnprinted clears. Ranking warnings become HTTP 412 with the warning list.
 */
package de.daltalix.webclient.rest.services;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.AssignedResultType;
import de.daltalix.daltalix.junior.ClubShortType;
import de.daltalix.daltalix.junior.CompetitionManagementPortType;
import de.daltalix.daltalix.junior.CompetitionType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.ResultValueType;
import de.daltalix.daltalix.junior.TeamType;
import de.daltalix.daltalix.junior.UiInfoKey;
import de.daltalix.daltalix.junior.UiInfoKeyValuePair;
import de.daltalix.junior.tools.DateTool;
import de.daltalix.webclient.businesslogic.ParticipantWarningHelper;
import de.daltalix.webclient.businesslogic.classes.GeoRegion;
import de.daltalix.webclient.businesslogic.exceptions.TeamAssignmentWarningsValidationException;
import de.daltalix.webclient.documents.DocumentGenerator;
import de.daltalix.webclient.documents.PrintContext;
import de.daltalix.webclient.documents.PrintDocument;
import de.daltalix.webclient.mappings.GeoEbene;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.ExceptionMapper;
import de.daltalix.webclient.rest.portal.generated.model.ErrorMessage;
import de.daltalix.webclient.rest.services.classes.PrintHashes;
import de.daltalix.webclient.rest.services.classes.PrintState;
import de.daltalix.webclient.rest.services.common.ClubHelper;
import de.daltalix.webclient.rest.services.common.FileOperationHelper;
import de.daltalix.webclient.rest.services.common.HashGeneration;
import de.daltalix.webclient.rest.services.common.ResultHelper;
import de.daltalix.webclient.rest.services.data.CompetitionInfo;
import de.daltalix.webclient.rest.services.data.MetaData;
import de.daltalix.webclient.rest.services.data.results.DisciplineResult;
import de.daltalix.webclient.rest.services.data.results.TeamResultTable;
import de.daltalix.webclient.rest.services.data.results.TeamResultTableRow;
import de.daltalix.webclient.rest.services.helper.CsvHelper;
import de.daltalix.webclient.ws.client.WSClients;

import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;
import jakarta.xml.ws.Holder;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.datatype.XMLGregorianCalendar;

import tools.jackson.databind.ObjectMapper;

/**
 * Resource class for the certificate endpoints; besides the two service clients it keeps no
 * request state in fields, so every endpoint builds its Properties and document list locally.
 */
@Path("/certificates")
public class Certificates {

    /**
     * Placeholder keys shared by the certificate properties and, in the CSV export, used as column
     * names.
     */
    private static final String TEAM_ALIAS = "mannschaftsalias";
    private static final String SAMPLE_CERT = "musterurkunde";
    private static final String PROP_CLUBS = "schulen";
    /**
     * UI info key under which markCertPrinted stores the serialized print state (date and hash)
     * per age class, and which markCertUnprinted clears.
     */
    public static final String UIINFO_PRINTED_CERT = "PRINTED_CERTIFICATE";
    /**
     * Shown as the final region of a team without a region when the certificates span more than
     * one region.
     */
    public static final String DISPLAY_AUSSER_KONKURRENZ = "Außer Konkurrenz";

    /**
     * Read-side client used for age class, team, result and UI info lookups.
     */
    private DataRetrievalPortType dr = WSClients.getDataRetrievalService();
    /**
     * Write-side client, used only by the two mark endpoints to set or clear the printed state.
     */
    private CompetitionManagementPortType cm = WSClients.getCompetitionManagementService();

    /**
     * Formats the competition date as two-digit day, two-digit month and four-digit year separated
     * by dots.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final String PROP_WK_NAME = "wkName";
    private static final String PROP_FINAL_REGION = "finalregion";
    private static final String SPACE_CHAR = "\u00A0";


    /**
     * Print team certificates
     * @param ageClassId age class ID
     * @param ignoreWarnings whether warnings about rank computations should be ignored
     * @return http response 200 or exception
     * @throws ApException
     */
    @GET
    @Path("/{ageClassId}/team")
    @Produces("application/pdf")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = "application/pdf")),
            @ApiResponse(description = "Errors", content = @Content(mediaType = "application/json",
                    schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response createCertificates(@PathParam("ageClassId") int ageClassId,
                                       @QueryParam("ignoreWarnings") Boolean ignoreWarnings)
                                                                                throws ApException {
        // The inner try maps only the ranking-warnings exception to 412 with the warnings as JSON
        // body; every other failure falls through to the generic REST error handler.
        try {
            try {
                // All data is gathered eagerly here, so a warnings failure is known before any PDF
                // bytes are produced.
                Map.Entry<PrintContext<?, ?>, PrintHashes> printContext = getCertData(ageClassId, ignoreWarnings);
                // Rendering is deferred until the container writes the body and uses only the
                // in-memory documents, since getCertData has already rolled back its transaction
                // by then.
                StreamingOutput stream = new StreamingOutput() {
                    @Override
                    public void write(OutputStream os) throws IOException, WebApplicationException {
                        try {
                            DocumentGenerator.printPDFPageStream(printContext.getKey(), os, "teamcertificate");
                        } catch (Exception e) {
                            // write may only throw IOException or WebApplicationException, so any
                            // other rendering failure is converted.
                            throw ExceptionMapper.toWebApplicationException(e);
                        }
                    }
                };
                // The body is the PDF, so the print hashes travel as JSON in a header, in the same
                // PrintHashes shape that markPrinted accepts; when only sample certificates were
                // made, the map in it holds no entry for this age class.
                return Response.ok(stream).header("Content-Type", "application/pdf").
                        header("print-id-hashes", new ObjectMapper().writeValueAsString(printContext.getValue())).build();
            } catch (TeamAssignmentWarningsValidationException e) {
                return Response.status(Response.Status.PRECONDITION_FAILED).header("Content-Type", "application/json").
                        entity(e.getWarnings()).build();
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }


    /**
     * Fetch team certificate data as CSV
     * @param ageClassId age class ID
     * @param ignoreWarnings whether warnings about rank computations should be ignored
     * @return http response 200 or exception
     * @throws ApException
     */
    @GET
    @Path("/{ageClassId}/team")
    @Produces("text/csv")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = "text/csv")),
            @ApiResponse(description = "Errors", content = @Content(mediaType = "application/json",
                    schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response fetchCertificateData(@PathParam("ageClassId") int ageClassId,
                                         @QueryParam("ignoreWarnings") Boolean ignoreWarnings)
                                                                                throws ApException {
        try {
            try {

                // getCertData always returns at least one document, two samples when no team has a
                // rank and otherwise at least one per ranked team, so the iterator().next() below
                // finds an element.
                Map.Entry<PrintContext<?, ?>, PrintHashes> printContext = getCertData(ageClassId, ignoreWarnings);

                StringBuffer output = new StringBuffer();
                // Write header
                PrintDocument<?,?> firstItem = printContext.getKey().getDocuments().iterator().next();
                // propertyNames() lists every key, including those with non-String values such as
                // the sample flag and the club list, whereas stringPropertyNames() in the loop
                // below adds only keys with String values; together they form the union of columns
                // across all documents.
                List<String> propertyNames = new ArrayList<>(Collections.list((java.util.Enumeration<String>) firstItem.getReplacements().propertyNames()));
                for (PrintDocument<?,?> doc : printContext.getKey().getDocuments()) {
                    for (String docPropertyName : doc.getReplacements().stringPropertyNames()) {
                        if (!propertyNames.contains(docPropertyName)) {
                            propertyNames.add(docPropertyName);
                        }
                    }
                }
                // Alphabetical order makes the column order independent of hash table iteration;
                // the flag and the club list are dropped because the club list gets its own final
                // column.
                Collections.sort(propertyNames);
                propertyNames.remove(SAMPLE_CERT);
                propertyNames.remove(PROP_CLUBS);
                for (String propertyName : propertyNames) {
                    // The header is the key with its first letter upper-cased and the rest
                    // lower-cased, e.g. mannschaftsName becomes Mannschaftsname; every cell, the
                    // last included, is followed by a semicolon and rows end with CRLF.
                    output.append(propertyName.substring(0,1).toUpperCase());
                    output.append(propertyName.substring(1).toLowerCase());
                    output.append(';');
                }
                output.append("Startgemeinschaft");
                output.append(';');
                output.append("\r\n");

                // Write data
                for (PrintDocument<?,?> item : printContext.getKey().getDocuments()) {
                    for (String propertyName : propertyNames) {
                        // getProperty returns the default for missing keys and for non-String
                        // values, so a team without an alias gets an empty cell.
                        output.append(item.getReplacements().getProperty(propertyName, ""));
                        output.append(';');
                    }
                    // More than one entry means billing club plus at least one additional club,
                    // e.g. billing club and one extra club gives Ja; sample certificates carry a
                    // one-element list and give Nein.
                    Object schulen = item.getReplacements().get(PROP_CLUBS);
                    if (schulen instanceof List<?>) {
                        if (((List<?>) schulen).size() > 1) {
                            output.append("Ja");
                        } else {
                            output.append("Nein");
                        }
                    } else {
                        output.append("Nein");
                    }
                    output.append(';');
                    output.append("\r\n");
                }
                // The CSV text is complete before streaming starts; the body is the byte order
                // mark constant followed by the text encoded with CsvHelper.CHARSET.
                StreamingOutput stream = new StreamingOutput() {
                    @Override
                    public void write(OutputStream os) throws IOException, WebApplicationException {
                        try {
                            os.write(CsvHelper.BYTE_ORDER_MARK_UTF8);
                            os.write(output.toString().getBytes(CsvHelper.CHARSET));
                        } catch (Exception e) {
                            throw ExceptionMapper.toWebApplicationException(e);
                        }
                    }
                };
                // The file name comes from the age class name stored under wkName on the first
                // document, passed through the special-character replacement.
                String name = FileOperationHelper.replaceSpecialCharsForFileName
                        ("Urkundendaten_" + firstItem.getReplacements().getProperty(PROP_WK_NAME));
                return Response.ok(stream).header("Content-Type", "application/csv").
                        header("Content-Disposition", "attachment; filename=\"" + name + ".csv\"").build();
            } catch (TeamAssignmentWarningsValidationException e) {
                return Response.status(Response.Status.PRECONDITION_FAILED).header("Content-Type", "application/json").
                        entity(e.getWarnings()).build();
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Builds the competition-wide placeholders shared by every certificate: sport name, round
     * text, final region, season name and date. Each metadata entry is set only when present, so
     * templates must cope with absent keys; the competition date is formatted unconditionally and
     * must be set.
     */
    private Properties generateCompProperties(CompetitionInfo competitionInfo) {
        Properties properties = new Properties();
        MetaData<String> meta = competitionInfo.getMeta("sportartName", String.class);
        if (meta != null) {
            properties.put("sportartName", meta.getValue().toString());
        }
        // The round text is stored only when GeoEbene returns one.
        String finaleStr = GeoEbene.getRoundString(competitionInfo, true);
        if(finaleStr != null) {
            properties.put("ebenenfinale", finaleStr);
        }
        meta = competitionInfo.getMeta("ebenenRegion", String.class);
        if (meta != null) {
            // This competition-wide finalregion is overwritten per team in generateTeamCert when
            // the teams span more than one region.
            properties.put("finalregion", meta.getValue());
        }
        meta = competitionInfo.getMeta("saisonName", String.class);
        if (meta != null) {
            properties.put("schuljahrName", meta.getValue());
        }
        XMLGregorianCalendar compDate = competitionInfo.getCompetition().getDate();
        properties.put("datum", DateTool.formatDate(compDate.toGregorianCalendar().getTime(), DATE_FORMATTER));
        return properties;
    }

    /**
     * Writes the team-specific placeholders into the shared Properties; because the same object is
     * reused for the next team, the alias key is removed when absent rather than keeping the
     * previous team's alias.
     */
    private void setCertProperties(Properties properties, String teamName, String teamIndex, String teamAlias,
                                   String clubName, String rank) {
        properties.put("mannschaftsName", teamName);
        properties.put("mannschaftsindex", teamIndex);
        if (teamAlias != null) {
            properties.put(TEAM_ALIAS, teamAlias);
        } else {
            properties.remove(TEAM_ALIAS);
        }
        properties.put("schulName", clubName);
        properties.put("platz", rank);
    }

    /**
     * Adds two placeholder certificates for when there is nothing real to print. Trace: i = 1
     * takes the odd-branch school and rank 1, i = 2 the even-branch school and rank 2; without
     * places the rank is a non-breaking space.
     */
    private void createSampleCert(List<PrintDocument<Object, Object>> documents, Properties properties,
                                  boolean withPlaces) {
        // Sample certificates are flagged so the template can mark them. Real certificates reset
        // the flag in generateTeamCert because the Properties object is shared.
        properties.put(SAMPLE_CERT, true);
        for (int i = 1; i < 3; i++) {
            String schulName;
            if (i % 2 == 0) {
                schulName = "Musterschule Musterstadt";
            } else {
                schulName = "Mustergrundschule Musterdorf";
            }
            // A one-element list, so the CSV reports samples as Nein in the Startgemeinschaft
            // column.
            properties.put(PROP_CLUBS, Collections.singletonList(schulName));
            setCertProperties(properties, "Musterteam " + i, "1", "Die blauen Raser", schulName,
                    withPlaces ? String.valueOf(i) : "\u00A0");
            // Each document gets its own clone, so later changes to the shared Properties leave
            // documents already added untouched; samples feed no print hash.
            documents.add(new PrintDocument<Object, Object>((Properties)properties.clone(),null));
        }
    }

    /**
     * Adds one certificate per club of a team: the billing club, or the team name when there is
     * none, plus each additional club, all with the same team name, index, alias and rank. When
     * hash is non-null, the properties are fed into the age class digest right after each clone;
     * blank certificates pass null for both hash and rank.
     */
    private void generateTeamCert(List<PrintDocument<Object, Object>> documents, Properties properties,
                                  MessageDigest hash, TeamType team, AssignedResultType rank,
                                  String resultUnitPattern, boolean moreThanOneRegion, GeoRegion geoRegion)
                                                                                throws ApException {
        // Overrides a sample flag that may still be set in the shared Properties.
        properties.put(SAMPLE_CERT, false);
        String teamName = team.getName();

        List<String> schools = new ArrayList<>();
        // The list is put in before it is filled. Hashtable.clone is shallow, so every clone made
        // below shares this same list and sees all schools added below (billing club, then
        // additional clubs). The CSV export counts this list to decide "Startgemeinschaft".
        properties.put(PROP_CLUBS, schools);
        ClubShortType billingClub = team.getBillingClub();
        String schulName;
        if(billingClub != null) {
            schulName = billingClub.getName();
            schools.add(schulName);
        } else {
            // Without a billing club the team name stands in for the school placeholder and the
            // club list starts empty.
            schulName = teamName;
        }

        // Team index and alias
        String teamIndex = null;
        String teamAlias = null;
        UiInfoKey teamKey = new UiInfoKey();
        teamKey.setAssotiatedId(team.getTeamId());
        // Team number and alias come from the team's UI infos; other keys are ignored and a later
        // entry with the same key wins.
        List<UiInfoKeyValuePair> teamUiInfos = dr.getUiInfos(Collections.singletonList(teamKey));
        for (UiInfoKeyValuePair uiInfo : teamUiInfos) {
            if ("Team_Number".equals(uiInfo.getKey().getKey())) {
                teamIndex = uiInfo.getValue();
            } else if ("Team_Alias".equals(uiInfo.getKey().getKey())) {
                teamAlias = uiInfo.getValue();
            }
        }
        // The fallback index is the last two characters of the team name, e.g. Team 03 gives 03;
        // names shorter than two characters give 00.
        if (teamIndex == null) {
            int teamlen = teamName.length();
            if (teamlen >= 2) {
                teamIndex = teamName.substring(teamlen - 2);
            } else {
                teamIndex = "00";
            }
        }

        // Only with more than one region is a per-team region written; otherwise the
        // competition-wide finalregion from generateCompProperties stays in place.
        if(moreThanOneRegion) {
            if (geoRegion != null) {
                properties.put(PROP_FINAL_REGION, geoRegion.getDisplayName());
            } else {
                properties.put(PROP_FINAL_REGION, DISPLAY_AUSSER_KONKURRENZ);
            }
        }

        // A missing rank, as on blank certificates, prints as a non-breaking space; otherwise the
        // rank result is formatted with the unit pattern passed in.
        setCertProperties(properties, teamName, teamIndex, teamAlias, schulName,
                (rank == null) ? "\u00A0" :
                    ResultHelper.getResultString(rank, resultUnitPattern, true));
        // Additional clubs join the shared list before any clone, so every document of this team
        // sees the full club list.
        List<String> additionalClubs = ClubHelper.getAdditionalClubs(dr, team.getTeamId());
        schools.addAll(additionalClubs);
        // Each pass emits the document for the current school and then switches schulName to the
        // next one, so the add after the loop covers the last school. Trace with billing club A
        // and additional clubs B and C: documents A, B, C in that order and three digest updates.
        for (String additionalSchool : additionalClubs) {
            documents.add(new PrintDocument<Object, Object>((Properties)properties.clone(),null));
            if(hash != null) {
                HashGeneration.addPrintHash(properties, hash);
            }
            properties.put("schulName", additionalSchool);
        }

        // This add always runs, so each team yields at least one document, the one for its last
        // school.
        documents.add(new PrintDocument<Object, Object>((Properties)properties.clone(),null));
        if(hash != null) {
            HashGeneration.addPrintHash(properties, hash);
        }

    }

    /**
     * Computes certificate data, i.e. about properties and hashes for all certificates of one age class
     * @param ageClassId age class ID
     * @param ignoreWarnings if true, ignore warnings about potential problems occurring in team ranking
     *                       computation
     * @return entry of print data and the print hashes of the age class
     * @throws ApException
     * @throws APJRestException
     * @throws TeamAssignmentWarningsValidationException
     */
    private Map.Entry<PrintContext<?, ?>, PrintHashes> getCertData(int ageClassId, Boolean ignoreWarnings)
            throws ApException, APJRestException, TeamAssignmentWarningsValidationException {
        // Holders receive out values: age class and competition from getAgeClassInfo,
        // moreThanOneRegion from the table sort.
        Holder<AgeClassType> ageClass = new Holder<>();
        List<PrintDocument<Object, Object>> documents = new ArrayList<>();
        Holder<Boolean> moreThanOneRegion = new Holder<>();
        // All service reads below run inside this transaction started for the current thread.
        WSClients.startTransactionForCurrentThread(true);
        try {
            Holder<CompetitionType> competition = new Holder<>();
            dr.getAgeClassInfo(ageClassId, null, null, ageClass, competition);

            UiInfoKey key = new UiInfoKey();
            key.setAssotiatedId(competition.value.getId());
            List<UiInfoKeyValuePair> uiInfos = dr.getUiInfos(Collections.singletonList(key));
            // The competition UI infos supply the metadata used for placeholders and for the
            // per-region filter flag.
            CompetitionInfo competitionInfo = new CompetitionInfo(competition.value, uiInfos);

            Properties properties = generateCompProperties(competitionInfo);
            // Warnings are checked unless ignoreWarnings is explicitly true; null counts as false.
            TeamResultTable teamResultTable = TeamResultTable.createTeamResultTable(dr, ageClassId,
                    competition.value.getId(),ignoreWarnings == null || !ignoreWarnings);
            // Sorting by team rank with region filtering also fills moreThanOneRegion.
            List<TeamResultTableRow> sortedTable = teamResultTable.sort
                    ("teamRank", competitionInfo.hasFilterPerRegion(), dr, moreThanOneRegion);
            // The age class name becomes wkName, which the CSV export uses for its file name.
            properties.put(PROP_WK_NAME, ageClass.value.getName());
            // Exclude teams without rank
            Iterator<TeamResultTableRow> iterator = sortedTable.iterator();
            while (iterator.hasNext()) {
                List<DisciplineResult> rank = iterator.next().getResultsWithDisplayName("teamRank");
                // Only rows whose first teamRank result has type RANK are kept, so teams with any
                // other result type get no certificate.
                if (!ResultValueType.RANK.equals(rank.get(0).getResult().getType())) {
                    iterator.remove();
                }
            }
            PrintHashes printHashes = new PrintHashes();
            Set<Integer> affectedTeamIds = new HashSet<>();
            // With no ranked team, two sample certificates with places are produced and
            // printHashes gets no entry for this age class.
            if(sortedTable.isEmpty()) {
                createSampleCert(documents, properties, true);
            } else {
                // One digest is fed across all teams in table order and finalized once into the
                // hash stored for this age class.
                MessageDigest hash = HashGeneration.initHash();
                String resultUnitPattern = teamResultTable.getResultTableType("teamRank")
                        .getResultUnitPattern();
                for (TeamResultTableRow row : sortedTable) {
                    // Team ids are collected for the participant warning check that runs after all
                    // documents are built.
                    TeamType team = row.getAbstractAthlete().getTeam();
                    affectedTeamIds.add(team.getTeamId());
                    List<DisciplineResult> rankList = row.getResultsWithDisplayName("teamRank");
                    AssignedResultType rank = null;
                    if (rankList != null) {
                        rank = rankList.get(0).getResult();
                    }
                    // The region comes from the row; a null moreThanOneRegion counts as false.
                    generateTeamCert(documents, properties, hash, team, rank,
                            resultUnitPattern, Boolean.TRUE.equals(moreThanOneRegion.value), row.getGeoRegion());
                }
                printHashes.addHash(ageClassId, HashGeneration.hashToString(hash));
            }
            // Checks the participants of all ranked teams; with an empty table the set is empty.
            ParticipantWarningHelper.validateBeforeCreatingResults(dr,affectedTeamIds);
            PrintContext<?, ?> printContext = new PrintContext<Object, Object>(documents);
            // The context's print date is copied into the hashes so the client can send both back
            // to markPrinted.
            printHashes.setPrintDate(printContext.getPrintDate());
            return Map.entry(printContext, printHashes);
        }
        finally {
            // This transaction only reads (it is started with true above), so it is always rolled
            // back, both on success and on failure.
            WSClients.rollbackTransactionForCurrentThread();
        }
    }


    /**
     * Print blanc certificates for competition
     * @param competitionId competition ID
     * @return http response 200 or error
     * @throws ApException
     */
    @GET
    @Path("{competitionId}/blanc")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = "application/pdf")),
            @ApiResponse(description = "Errors", content = @Content(mediaType = "application/json",
                    schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response createBlancCertificates(@PathParam("competitionId") int competitionId) throws ApException {
        // Blank certificates cover every team of the competition regardless of results; nothing is
        // hashed and no rank warnings are checked.
        try {
            List<PrintDocument<Object, Object>> documents = new ArrayList<>();
            Map<Integer,List<TeamType>> ageClassTeams = new HashMap<>();
            List<Integer> sortedAgeClassIds = new ArrayList<>();
            WSClients.startTransactionForCurrentThread(true);
            try {
                CompetitionType competition = dr.getCompetitionInfo(competitionId);

                // Teams are grouped by age class; sortedAgeClassIds keeps the order in which each
                // age class first appears in the team list, and that becomes the certificate
                // order.
                List<TeamType> teams = dr.getTeams(competitionId, null, null, null);
                for (TeamType team : teams) {
                    int ageClassID = team.getAgeClass().getAgeClassId();
                    List<TeamType> teamList = ageClassTeams.get(ageClassID);
                    if (teamList == null) {
                        teamList = new ArrayList<>();
                        ageClassTeams.put(ageClassID ,teamList);
                        sortedAgeClassIds.add(ageClassID);
                    }
                    teamList.add(team);
                }

                UiInfoKey key = new UiInfoKey();
                key.setAssotiatedId(competitionId);
                List<UiInfoKeyValuePair> uiInfos = dr.getUiInfos(Collections.singletonList(key));
                CompetitionInfo competitionInfo = new CompetitionInfo(competition, uiInfos);

                Properties properties = generateCompProperties(competitionInfo);
                // Flags every document of this request as blank for the template.
                properties.put("blankoUrkunde", true);
                if(ageClassTeams.isEmpty()) {
                    // No teams at all gives two sample certificates without places.
                    createSampleCert(documents, properties, false);
                } else {
                    Holder<Boolean> moreThanOneRegion = new Holder<>();
                    if(competitionInfo.hasFilterPerRegion()) {
                        List<ClubShortType> clubs = new ArrayList<>();
                        for(Integer ageClassId : sortedAgeClassIds) {
                            for (TeamType team : ageClassTeams.get(ageClassId)) {
                                ClubShortType billingClub = team.getBillingClub();
                                if(billingClub != null) {
                                    clubs.add(billingClub);
                                }
                            }
                        }
                        // Only billing clubs can have a region, so teams without one are left out.
                        // The call sets moreThanOneRegion, which decides whether per-team regions
                        // are looked up in the loop below.
                        ClubHelper.generateClubGeoRegionMap(dr, clubs, moreThanOneRegion);
                    }
                    else {
                        moreThanOneRegion.value = false;
                    }
                    // For each team, wkName is switched to its age class before generateTeamCert
                    // clones the properties.
                    for(Integer ageClassId : sortedAgeClassIds) {
                        for(TeamType team : ageClassTeams.get(ageClassId)) {
                            AgeClassType ageClass = team.getAgeClass();
                            properties.put(PROP_WK_NAME, ageClass.getName());
                            ClubShortType billingClub = team.getBillingClub();
                            GeoRegion geoRegion = null;
                            boolean isMoreThanOneRegion = Boolean.TRUE.equals(moreThanOneRegion.value);
                            // The region is looked up per team from the billing club's geoRegion
                            // UI info; a team without a billing club keeps null and is shown as
                            // Außer Konkurrenz.
                            if(isMoreThanOneRegion && billingClub != null) {
                                geoRegion = GeoRegion.parseFromUIInfo
                                        (dr.getUiInfo("geoRegion", billingClub.getClubId()));
                            }
                            // A null hash and a null rank produce unhashed certificates with a
                            // blank rank.
                            generateTeamCert(documents, properties, null, team, null, null,
                                    isMoreThanOneRegion, geoRegion);
                        }
                    }
                }
                PrintContext<?, ?> printContext = new PrintContext<Object, Object>(documents);
                // As with the ranked PDF, rendering runs later from the in-memory documents, after
                // the finally block has rolled back.
                StreamingOutput stream = new StreamingOutput() {
                    @Override
                    public void write(OutputStream os) throws IOException, WebApplicationException {
                        try {
                            DocumentGenerator.printPDFPageStream(printContext, os, "teamcertificate");
                        } catch (Exception e) {
                            throw ExceptionMapper.toWebApplicationException(e);
                        }
                    }
                };
                return Response.ok(stream).header("Content-Type", "application/pdf").build();
            }
            finally {
                // Read-only transaction, rolled back whether building succeeded or failed.
                WSClients.rollbackTransactionForCurrentThread();
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Fetch print hashes contained in certificates computed for an age class
     * @param ageClassId age class ID
     * @return http response 200 or error
     * @throws ApException
     */
    @GET
    @Path("/{ageClassId}/team/printhashes")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Payload",
                    content = @Content(mediaType = "application/json", schema = @Schema(implementation = PrintHashes.class))),
            @ApiResponse(description = "Errors", content = @Content(mediaType = "application/json",
                    schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response getTeamCertificatePrintHash(@PathParam("ageClassId") int ageClassId)
            throws ApException {
        try {
            // Rebuilds the same certificate data as the PDF endpoint, with warnings ignored at
            // table creation, and returns only the hashes and print date; the documents are
            // discarded. A warnings exception here goes to the generic handler instead of becoming
            // 412.
            Map.Entry<PrintContext<?, ?>, PrintHashes> printContext = getCertData(ageClassId, true);
            return Response.ok(printContext.getValue()).build();
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Mark certificates for the given age classes as printed
     * @param printHashes map from age class ID to print hash
     * @return http response 204 or exception
     */
    @PUT
    @Path("/markPrinted")
    @Consumes("application/json")
    @ApiResponses({
            @ApiResponse(responseCode = "204", description = "No payload"),
            @ApiResponse(description = "Errors", content = @Content(mediaType = "application/json",
                    schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response markCertPrinted(PrintHashes printHashes) {
        try {
            // false starts a writable transaction, committed below only after every update has
            // succeeded.
            WSClients.startTransactionForCurrentThread(false);
            try {
                // All age classes are written in one transaction, so either all are marked or,
                // after the rollback in the catch below, none are. They all share the print date
                // from the request.
                for (Map.Entry<Integer, String> hashItem : printHashes.getIdHashMap().entrySet()) {
                    // The age class id owns the UI info; the value is the serialized pair of the
                    // shared print date and that class's hash.
                    cm.setUiInfo(UIINFO_PRINTED_CERT,
                            new PrintState(printHashes.getPrintDate(), hashItem.getValue()).serialize(),
                            hashItem.getKey(), false);
                }
                WSClients.commitTransactionForCurrentThread();
                // An empty map writes nothing and still answers 204.
                return Response.status(Response.Status.NO_CONTENT).build();
            } catch (Exception e) {
                WSClients.rollbackTransactionForCurrentThread();
                // Rethrown after the rollback so the outer handler builds the error response.
                throw e;
            }
        } catch(Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Unmark certificates for the given age classes
     * @param ageClassIds age class IDs
     * @return http response 204 or exception
     */
    @PUT
    @Path("/markUnprinted")
    @Consumes("application/json")
    @ApiResponses({
            @ApiResponse(responseCode = "204", description = "No payload"),
            @ApiResponse(description = "Errors", content = @Content(mediaType = "application/json",
                    schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response markCertUnprinted(List<Integer> ageClassIds) {
        try {
            WSClients.startTransactionForCurrentThread(false);
            try {
                for (Integer id : ageClassIds) {
                    // Setting the value to null clears the printed mark; an empty list commits
                    // without changes and returns 204.
                    cm.setUiInfo(UIINFO_PRINTED_CERT, null, id, false);
                }
                WSClients.commitTransactionForCurrentThread();
                return Response.status(Response.Status.NO_CONTENT).build();
            } catch (Exception e) {
                WSClients.rollbackTransactionForCurrentThread();
                // Same rollback-and-rethrow pattern as markCertPrinted, so either all ids are
                // cleared or none.
                throw e;
            }
        } catch(Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
     }

}
