/*
 * Exposes REST endpoints that turn a competition's results into PDF lists, ZIP bundles of per-team
 * PDFs, and print-state updates for team result lists. Each GET handler opens a transaction for
 * the current thread and builds a PrintContext through ParticipantsListsContext from the
 * data-retrieval client. It then returns a StreamingOutput that renders the PDFs through
 * DocumentGenerator, and rolls the transaction back in a finally block. Team-assignment validation
 * warnings become a 412 response with the warnings as JSON, and any other exception is mapped by
 * ExceptionMapper. The two PUT handlers write or clear a print marker per id through the
 * competition-management client inside one committed transaction.
 */
package de.daltalix.webclient.rest.services;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.CompetitionManagementPortType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.webclient.businesslogic.exceptions.TeamAssignmentWarningsValidationException;
import de.daltalix.webclient.documents.DocumentGenerator;
import de.daltalix.webclient.documents.ParticipantsListsContext;
import de.daltalix.webclient.documents.PrintContext;
import de.daltalix.webclient.documents.PrintDocument;
import de.daltalix.webclient.documents.PrintHeader;
import de.daltalix.webclient.documents.PrintPage;
import de.daltalix.webclient.documents.TeamResultInformation;
import de.daltalix.webclient.documents.helper.NonClosingStream;
import de.daltalix.webclient.rest.classes.HandleIncompleteWarningMode;
import de.daltalix.webclient.rest.classes.HandleIncompleteWarningModeEx;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.ExceptionMapper;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.portal.generated.model.ErrorMessage;
import de.daltalix.webclient.rest.services.classes.PrintHashes;
import de.daltalix.webclient.rest.services.classes.PrintState;
import de.daltalix.webclient.rest.services.common.CompetitionInformationHelper;
import de.daltalix.webclient.rest.services.common.FileOperationHelper;
import de.daltalix.webclient.rest.services.data.CompetitionInfo;
import de.daltalix.webclient.rest.services.data.MetaData;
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

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tools.jackson.databind.ObjectMapper;

/**
 * Every endpoint is relative to one competition, whose id the path parameter binds to each
 * handler's compId argument.
 */
@Path("/competitions/{competitionId}/results")
@SuppressWarnings("java:S3752") // "OPTIONS" methods should be used carefully : 'GET' methods are not prefetched over network, thus no appeareant security problem
public class Results {

    /**
     * UI-info key under which markTeamResultsPrinted stores a serialized PrintState per id and
     * markTeamResultsUnprinted clears it.
     */
    public static final String UIINFO_PRINTED_TEAM_RESULTLIST = "PRINTED_TEAM_RESULTLIST";
    /**
     * Data-retrieval client used to read competition data and build every print context.
     */
    private DataRetrievalPortType dr;

    /**
     * Competition-management client used only by the two PUT handlers to write UI info.
     */
    private CompetitionManagementPortType cm;

    /**
     * Both service clients are fetched once here and reused by every handler call on this
     * instance.
     */
    public Results() {

        dr = WSClients.getDataRetrievalService();

        cm = WSClients.getCompetitionManagementService();
    }

    /**
     * Streams one PDF of single (non-team) result lists, filtered by optional discipline and
     * age-class ids. The client-chosen incomplete-warning mode is translated to the extended enum
     * before context preparation.
     */
    @GET
    @Path("/lists/single")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = "application/pdf")),
            @ApiResponse(description = "Errors", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response createSingleResultLists(@PathParam("competitionId") int compId,
                                            @QueryParam("handleIncompleteWarningMode") HandleIncompleteWarningMode handleIncompleteWarningMode,
                                            @QueryParam("discId") List<Integer> disciplineIds,
                                            @QueryParam("ageClassId") List<Integer> ageClassIds) throws ApException {

        try {

            // The transaction opened here is never committed; the finally block below always rolls
            // it back, so this read path leaves no changes behind.
            WSClients.startTransactionForCurrentThread(true);

            try {
                // The entry's key is the document context to print and its value the print hashes;
                // this handler uses only the key, with both boolean flags false.
                Map.Entry<PrintContext<AgeClassType, ?>, PrintHashes> printContext = new ParticipantsListsContext(dr).
                        prepareContextForResultPrint(compId, HandleIncompleteWarningModeEx.from(handleIncompleteWarningMode), disciplineIds, ageClassIds, false, false);

                // Throws APJRestException when the context holds no documents, which the outer
                // catch maps to an error response instead of streaming an empty PDF.
                checkEmptyResult(printContext.getKey());

                // The JAX-RS runtime calls write only after this method has returned, so rendering
                // happens after the finally block has rolled the transaction back. The prepared
                // context must therefore already hold everything the PDF needs.
                StreamingOutput stream = new StreamingOutput() {

                    @Override
                    public void write(java.io.OutputStream os) throws IOException, WebApplicationException {
                        try {
                            PrintContext<AgeClassType, ?> pc = printContext.getKey();
                            DocumentGenerator.printPDFPageStream(pc, os, "singleresultlist");
                        } catch (Exception e){
                            // write may only throw IOException or WebApplicationException, so any
                            // rendering failure is wrapped through the mapper.
                            throw ExceptionMapper.toWebApplicationException(e);
                        }
                    }
                };

                return Response
                        .ok(stream)
                        .header("Content-Type", "application/pdf")
                        .build();
            } catch (TeamAssignmentWarningsValidationException e) {
                // Validation warnings about team assignments are returned with 412 and the warning
                // list as JSON body, so the client can show them and retry with a different
                // handleIncompleteWarningMode.
                return Response.status(Response.Status.PRECONDITION_FAILED).header("Content-Type", "application/json").entity(e.getWarnings()).build();
            } finally {
                WSClients.rollbackTransactionForCurrentThread();
            }
        } catch (Exception e) {
            // Catches everything not handled above, including the empty-result APJRestException
            // and failures while preparing the context, and turns it into the error response.
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Shared guard for the PDF endpoints; an empty document list means the filters matched nothing
     * printable.
     */
    private void checkEmptyResult(PrintContext<?, ?> printContext) throws APJRestException {
        if (printContext.getDocuments().isEmpty()) {
            throw new APJRestException(KnownWebClientExceptions.NOTHING_TO_PRINT_RESULTS);
        }
    }

    /**
     * Same flow as the single result list, but prepares team results (first flag true) and also
     * sends the print hashes to the client.
     */
    @GET
    @Path("/lists/team")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = "application/pdf")),
            @ApiResponse(description = "Errors", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response createTeamResultLists(@PathParam("competitionId") int compId,
                                          @QueryParam("handleIncompleteWarningMode") HandleIncompleteWarningMode handleIncompleteWarningMode,
                                          @QueryParam("discId") List<Integer> disciplineIds,
                                          @QueryParam("ageClassId") List<Integer> ageClassIds) throws ApException {

        try {

            WSClients.startTransactionForCurrentThread(true);

            try {
                Map.Entry<PrintContext<AgeClassType, ?>, PrintHashes> printContext = new ParticipantsListsContext(dr).
                        prepareContextForResultPrint(compId, HandleIncompleteWarningModeEx.from(handleIncompleteWarningMode), disciplineIds, ageClassIds, true, false);

                checkEmptyResult(printContext.getKey());

                StreamingOutput stream = new StreamingOutput() {

                    @Override
                    public void write(java.io.OutputStream os) throws IOException, WebApplicationException {
                        try {
                            PrintContext<AgeClassType, ?> pc = printContext.getKey();
                            DocumentGenerator.printPDFPageStream(pc, os, "teamresultlist");
                        } catch (Exception e){
                            throw ExceptionMapper.toWebApplicationException(e);
                        }
                    }
                };

                // The PrintHashes are serialized to JSON with Jackson into a header, because the
                // body is the PDF stream; a client can later send them back to
                // markTeamResultsPrinted.
                return Response
                        .ok(stream)
                        .header("Content-Type", "application/pdf")
                        .header("print-id-hashes", new ObjectMapper().writeValueAsString(printContext.getValue()))
                        .build();
            } catch (TeamAssignmentWarningsValidationException e) {
                return Response.status(Response.Status.PRECONDITION_FAILED).header("Content-Type", "application/json").entity(e.getWarnings()).build();
            } finally {
                WSClients.rollbackTransactionForCurrentThread();
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Returns only the print hashes for the team result lists as the JSON body, without rendering
     * anything.
     */
    @GET
    @Path("/lists/team/printhashes")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = "application/json", schema = @Schema(implementation = PrintHashes.class))),
            @ApiResponse(description = "Errors", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response getTeamResultListPrintHash(@PathParam("competitionId") int compId,
                                               @QueryParam("discId") List<Integer> disciplineIds,
                                               @QueryParam("ageClassId") List<Integer> ageClassIds) throws ApException {
        try {

            WSClients.startTransactionForCurrentThread(true);

            try {
                // The mode is fixed to AUTODETECT, so there is no query parameter for it here, and
                // the second flag is true, unlike createTeamResultLists. There is no
                // TeamAssignmentWarningsValidationException catch, so such warnings reach the
                // outer mapper rather than a 412 body.
                Map.Entry<PrintContext<AgeClassType, ?>, PrintHashes> printContext = new ParticipantsListsContext(dr).
                        prepareContextForResultPrint(compId, HandleIncompleteWarningModeEx.AUTODETECT, disciplineIds, ageClassIds, true, true);

                return Response
                        .ok(printContext.getValue())
                        .build();
            } finally {
                WSClients.rollbackTransactionForCurrentThread();
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    @GET
    @Path("/lists/teamgrouped")
    @Produces("application/pdf")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = "application/pdf")),
            @ApiResponse(description = "Errors", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response createTeamGroupedResultLists(@PathParam("competitionId") int compId,
                                                 @QueryParam("handleIncompleteWarningMode") HandleIncompleteWarningMode handleIncompleteWarningMode,
                                                 @QueryParam("discId") List<Integer> disciplineIds,
                                                 @QueryParam("ageClassId") List<Integer> ageClassIds) throws ApException {
        try {

            WSClients.startTransactionForCurrentThread(true);
            try {
                // Team-grouped printing uses a separate preparation method whose page subjects are
                // TeamResultInformation, the type the ZIP variants read team names and ids from.
                PrintContext<AgeClassType, TeamResultInformation> printContext = new ParticipantsListsContext(dr).
                        prepareContextForTeamResultPrint(compId, HandleIncompleteWarningModeEx.from(handleIncompleteWarningMode), disciplineIds, ageClassIds);

                checkEmptyResult(printContext);

                StreamingOutput stream = new StreamingOutput() {

                    @Override
                    public void write(java.io.OutputStream os) throws IOException, WebApplicationException {
                        try {
                            DocumentGenerator.printPDFPageStream(printContext, os, "teamgroupedresultlist");
                        } catch (Exception e){
                            throw ExceptionMapper.toWebApplicationException(e);
                        }
                    }
                };

                return Response
                        .ok(stream)
                        .header("Content-Type", "application/pdf")
                        .build();
            } catch (TeamAssignmentWarningsValidationException e) {
                return Response.status(Response.Status.PRECONDITION_FAILED).header("Content-Type", "application/json").entity(e.getWarnings()).build();
            } finally {
                WSClients.rollbackTransactionForCurrentThread();
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Packs one PDF per team page into a ZIP download, naming each entry after the team and
     * competition. The archive name is built from the optional prefix plus the event date and
     * name.
     */
    @GET
    @Path("/lists/teamgrouped")
    @Produces("application/zip")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = "application/zip")),
            @ApiResponse(description = "Errors", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response createTeamGroupedResultListsZip(@PathParam("competitionId") int compId,
                                                    @QueryParam("prefixName") String prefixName,
                                                    @QueryParam("handleIncompleteWarningMode") HandleIncompleteWarningMode handleIncompleteWarningMode,
                                                    @QueryParam("discId") List<Integer> disciplineIds,
                                                    @QueryParam("ageClassId") List<Integer> ageClassIds) throws ApException {
        try {

            // A missing prefix becomes an empty string so the file-name helper always receives a
            // non-null prefix.
            if (prefixName == null) {
                prefixName = "";
            }

            WSClients.startTransactionForCurrentThread(true);
            try {

                // This handler does not call checkEmptyResult, so the emptiness guard of the PDF
                // endpoints does not apply here.
                PrintContext<AgeClassType, TeamResultInformation> printContext = new ParticipantsListsContext(dr).
                        prepareContextForTeamResultPrint(compId, HandleIncompleteWarningModeEx.from(handleIncompleteWarningMode), disciplineIds, ageClassIds);

                StreamingOutput stream = new StreamingOutput() {

                    @Override
                    public void write(java.io.OutputStream os) throws IOException, WebApplicationException {
                        try {
                            // Closing the ZipOutputStream at the end of try-with-resources writes
                            // the archive's central directory and also closes the response stream
                            // os.
                            try (ZipOutputStream zipStream = new ZipOutputStream(os)) {
                                // Every PDF is written through this one wrapper around the zip
                                // stream, while the zip stream itself is closed only once, by the
                                // try-with-resources.
                                NonClosingStream nonClosingStream = new NonClosingStream(zipStream);
                                // Counts documents in getDocuments order, so generatePDF receives
                                // the same position that this loop is visiting.
                                int documentIndex = 0;
                                DocumentGenerator documentGenerator = new DocumentGenerator();
                                for (PrintDocument<AgeClassType, TeamResultInformation> wk : printContext.getDocuments()) {
                                    List<PrintPage<TeamResultInformation>> teams = wk.getPages();
                                    // Each page of a document is one team; for example, the third
                                    // team of the second document is rendered with dIndex 1 and
                                    // pIndex 2.
                                    for (int pageIndex = 0; pageIndex < teams.size(); pageIndex++) {

                                        int dIndex = documentIndex;
                                        int pIndex = pageIndex;
                                        String teamName = teams.get(pageIndex).getSubject().getTeam().getName();
                                        String wkName = wk.getSubject().getName();
                                        // Team and competition names pass through the file-name
                                        // helper before being joined as "team - competition.pdf".
                                        ZipEntry zipFile = new ZipEntry(FileOperationHelper.replaceSpecialCharsForFileName(teamName) + " - " + FileOperationHelper.replaceSpecialCharsForFileName(wkName) + ".pdf");
                                        // putNextEntry ends the previous entry, if any, so the PDF
                                        // bytes that follow belong to this entry only.
                                        zipStream.putNextEntry(zipFile);
                                        documentGenerator.generatePDF(nonClosingStream, "teamgroupedresultlist", printContext, dIndex, pIndex);
                                    }

                                    documentIndex++;
                                }
                            }
                        } catch (Exception e){
                            throw ExceptionMapper.toWebApplicationException(e);
                        }
                    }
                };

                // The header is read while the method runs, so the archive name is fixed before
                // streaming starts.
                PrintHeader printHeader = printContext.getHeader();

                // Gives the base name without extension; ".zip" is appended in the
                // Content-Disposition header below.
                String name = FileOperationHelper.getFileDateEventString(prefixName, printHeader.getEventDate(), printHeader.getEventName());


                return Response
                        .ok(stream)
                        .header("Content-Type", "application/zip")
                        .header("Content-Disposition", "attachment; filename=\"" + name + ".zip\"")
                        .build();
            } catch (TeamAssignmentWarningsValidationException e) {
                return Response.status(Response.Status.PRECONDITION_FAILED).header("Content-Type", "application/json").entity(e.getWarnings()).build();
            } finally {
                WSClients.rollbackTransactionForCurrentThread();
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Builds an upload package as octet-stream: one maximally compressed PDF per team page, stored
     * under a folder per event id and team ext id.
     */
    @GET
    @Path("/lists/teamgrouped")
    @Produces("application/octet-stream")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = "application/zip")),
            @ApiResponse(description = "Errors", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response createTeamGroupedResultListsUploadPackage(@PathParam("competitionId") int compId,
                                                              @QueryParam("handleIncompleteWarningMode") HandleIncompleteWarningMode handleIncompleteWarningMode,
                                                              @QueryParam("discId") List<Integer> disciplineIds,
                                                              @QueryParam("ageClassId") List<Integer> ageClassIds) throws ApException {
        try {

            WSClients.startTransactionForCurrentThread(true);
            try {
                PrintContext<AgeClassType, TeamResultInformation> printContext = new ParticipantsListsContext(dr).
                        prepareContextForTeamResultPrint(compId, HandleIncompleteWarningModeEx.from(handleIncompleteWarningMode), disciplineIds, ageClassIds);


                // The competition info is loaded inside the transaction because the
                // StreamingOutput runs later, after rollback.
                CompetitionInfo competitionInfo = CompetitionInformationHelper.getCompetitionInfo(dr, compId);

                // Reads the competition's "JTFOEventId" metadata as a Long, used as the top-level
                // folder of every entry.
                MetaData<Long> meta = competitionInfo.getMeta("JTFOEventId", Long.class);


                StreamingOutput stream = new StreamingOutput() {

                    @Override
                    public void write(java.io.OutputStream os) throws IOException, WebApplicationException {
                        try {
                            try (ZipOutputStream zipStream = new ZipOutputStream(os)) {

                                // BEST_COMPRESSION applies to every entry added afterwards; the
                                // plain ZIP variant keeps the default level.
                                zipStream.setLevel(Deflater.BEST_COMPRESSION);
                                NonClosingStream nonClosingStream = new NonClosingStream(zipStream);
                                int documentIndex = 0;
                                DocumentGenerator documentGenerator = new DocumentGenerator();
                                for (PrintDocument<AgeClassType, TeamResultInformation> wk : printContext.getDocuments()) {
                                    List<PrintPage<TeamResultInformation>> teams = wk.getPages();
                                    for (int pageIndexTemp = 0; pageIndexTemp < teams.size(); pageIndexTemp++) {

                                        // Document and page positions are passed to generatePDF
                                        // exactly as in the ZIP variant, so the page chosen
                                        // matches the TeamResultInformation read just below.
                                        final int dIndex = documentIndex;
                                        final int pIndex = pageIndexTemp;

                                        String veranstaltungsId = String.valueOf(meta.getValue());


                                        final TeamResultInformation teamInfo = teams.get(pageIndexTemp).getSubject();

                                        String mannschaftsId = String.valueOf(teamInfo.getExtId());

                                        String teamName = teamInfo.getTeam().getName();
                                        String wkName = wk.getSubject().getName();


                                        // Entry path is eventId/extId/competition - team.pdf; for
                                        // example, event id 17 and team ext id 42 give
                                        // "17/42/<competition> - <team>.pdf". Only the two names
                                        // pass through the file-name helper, and the ids are
                                        // inserted as their string values.
                                        ZipEntry zipFile = new ZipEntry(veranstaltungsId + "/" + mannschaftsId + "/" + FileOperationHelper.replaceSpecialCharsForFileName(wkName) + " - " + FileOperationHelper.replaceSpecialCharsForFileName(teamName) + ".pdf");
                                        zipStream.putNextEntry(zipFile);
                                        documentGenerator.generatePDF(nonClosingStream, "teamgroupedresultlist", printContext, dIndex, pIndex);
                                    }

                                    documentIndex++;
                                }
                            }
                        } catch (Exception e) {
                            throw ExceptionMapper.toWebApplicationException(e);
                        }
                    }
                };

                return Response
                        .ok(stream)
                        .header("Content-Type", "application/octet-stream")
                        .build();
            } catch (TeamAssignmentWarningsValidationException e) {
                return Response.status(Response.Status.PRECONDITION_FAILED).header("Content-Type", "application/json").entity(e.getWarnings()).build();
            } finally {
                WSClients.rollbackTransactionForCurrentThread();
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Records each id's print hash with the submitted print date, typically the PrintHashes
     * obtained from the team list or printhashes endpoint.
     */
    @PUT
    @Path("/lists/team/markPrinted")
    @Consumes("application/json")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "204", description = "No payload"),
            @ApiResponse(description = "Errors", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response markTeamResultsPrinted(@PathParam("competitionId") int compId, PrintHashes printHashes) {

        try {
            // Unlike the GET handlers, this transaction is committed once all writes succeed, so
            // either every marker is stored or none is.
            WSClients.startTransactionForCurrentThread(false);
            try {
                // One setUiInfo call per map entry, with the key as the target id and the value
                // stored inside the PrintState; an empty map commits no changes and still returns
                // 204.
                for (Map.Entry<Integer, String> hashItem : printHashes.getIdHashMap().entrySet()) {
                    cm.setUiInfo(UIINFO_PRINTED_TEAM_RESULTLIST, 
                            new PrintState(printHashes.getPrintDate(), hashItem.getValue()).serialize(), 
                            hashItem.getKey(), false);
                }
                // The commit happens only after the loop, so a failure on any id discards the
                // markers already written for earlier ids.
                WSClients.commitTransactionForCurrentThread();

                return Response.status(Response.Status.NO_CONTENT).build();
            } catch (Exception e) {
                // Rolls back before rethrowing so the thread's transaction does not stay open; the
                // outer catch then produces the error response.
                WSClients.rollbackTransactionForCurrentThread();
                throw e;
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }

    /**
     * Clears the printed marker for each listed id by storing null under the same UI-info key.
     */
    @PUT
    @Path("/lists/team/markUnprinted")
    @Consumes("application/json")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "204", description = "No payload"),
            @ApiResponse(description = "Errors", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class)))
    })
    public Response markTeamResultsUnprinted(@PathParam("competitionId") int compId, List<Integer> ids) {

        try {
            WSClients.startTransactionForCurrentThread(false);
            try {
                for (Integer id : ids) {
                    // The null value is what distinguishes clearing from markTeamResultsPrinted,
                    // which stores a serialized PrintState.
                    cm.setUiInfo(UIINFO_PRINTED_TEAM_RESULTLIST, null, id , false);
                    
                }
                WSClients.commitTransactionForCurrentThread();

                return Response.status(Response.Status.NO_CONTENT).build();
            } catch (Exception e) {
                // A null id list fails at the loop with NullPointerException, which is also rolled
                // back here and mapped by the outer catch.
                WSClients.rollbackTransactionForCurrentThread();
                throw e;
            }
        } catch (Exception e) {
            return ExceptionMapper.handleRestException(e);
        }
    }
}
