/*
 * REST resource under /competitions that lists, looks up, imports, exports and deletes
 * competitions, and reads or writes per-competition settings: timing mode, admin password, maximum
 * heats and metadata. Each handler calls three web-service ports: dr reads, cm changes, and ds is
 * used only during portal import. Handlers open a per-thread transaction through WSClients first.
 * Read-only handlers always roll back in a finally block. Writing handlers commit on success, and
 * on any exception they roll back and rethrow. The outer catch turns every exception into an error
 * Response through ExceptionMapper. The admin password is kept as a Base64 SHA-256 hash in the
 * competition's UI info, and the static isPasswordValid checks it.
 */
package de.daltalix.webclient.rest.services;

import de.daltalix.daltalix.junior.AgeClassType;
import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.CompetitionInfoType;
import de.daltalix.daltalix.junior.CompetitionManagementPortType;
import de.daltalix.daltalix.junior.CompetitionType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplinSetupPortType;
import de.daltalix.daltalix.junior.GlobalParametersInfoType;
import de.daltalix.daltalix.junior.GlobalParametersType;
import de.daltalix.daltalix.junior.ImportWarningType;
import de.daltalix.daltalix.junior.UiInfoKey;
import de.daltalix.junior.competitionmanagement.CompetitionManagementServiceSkeleton;
import de.daltalix.webclient.businesslogic.CompetitionImportLogic;
import de.daltalix.webclient.businesslogic.ResultExportLogic;
import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.rest.exceptions.APJRestException;
import de.daltalix.webclient.rest.exceptions.ExceptionMapper;
import de.daltalix.webclient.rest.exceptions.KnownWebClientExceptions;
import de.daltalix.webclient.rest.portal.generated.api.CompetitionsApi;
import de.daltalix.webclient.rest.portal.generated.model.ErrorMessage;
import de.daltalix.webclient.rest.portal.generated.model.Results;
import de.daltalix.webclient.rest.portal.generated.model.Veranstaltung;
import de.daltalix.webclient.rest.portal.generated.model.Wettkampf;
import de.daltalix.webclient.rest.portal.generated.model.WettkampfErgebnis;
import de.daltalix.webclient.rest.services.classes.AdditionalSquadInfo;
import de.daltalix.webclient.rest.services.classes.CompetitionImportResponse;
import de.daltalix.webclient.rest.services.classes.MaxHeatsObject;
import de.daltalix.webclient.rest.services.classes.TimingMode;
import de.daltalix.webclient.rest.services.classes.TimingModeWrapper;
import de.daltalix.webclient.rest.services.common.CompetitionInformationHelper;
import de.daltalix.webclient.rest.services.common.FileOperationHelper;
import de.daltalix.webclient.rest.services.common.SquadHelper;
import de.daltalix.webclient.rest.services.data.CompetitionInfo;
import de.daltalix.webclient.rest.services.data.MetaData;
import de.daltalix.webclient.ws.client.WSClients;

import io.swagger.v3.oas.annotations.media.ArraySchema;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.servlet.ServletContext;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.HeaderParam;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;
import jakarta.xml.ws.Holder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * JAX-RS creates this resource, and the three port fields are fetched from WSClients when each
 * instance is constructed.
 */
@Path("/competitions")
public class Competitions implements CompetitionsApi {
	
	/**
	 * UI info key under which setMaxHeats stores the heat limit as a decimal string. It is public,
	 * so code outside this class can read it.
	 */
	public static final String UIINFO_MAX_HEATS = "Comp_MaxHeats";

	/**
	 * UI info key holding the admin password hash. A null or empty value is treated everywhere in
	 * this class as "no password set".
	 */
	private static final String UIINFO_ADMIN_PASSWORD = "AdminPassword";
	
	/**
	 * Read port used for every lookup. It is also passed into isPasswordValid and the helper
	 * classes, which read through it.
	 */
	private DataRetrievalPortType dr = WSClients.getDataRetrievalService();
	/**
	 * Write port. downloadCompetition and uploadCompetition cast it to
	 * CompetitionManagementServiceSkeleton. If it is another type, that cast throws and the outer
	 * catch maps the error.
	 */
	private CompetitionManagementPortType cm = WSClients.getCompetitionManagementService();
	/**
	 * Discipline setup port, used only by importCompetition when it creates the disciplines.
	 */
	private DisciplinSetupPortType ds = WSClients.getDisciplinSetupService();
	
	/**
	 * Injected by JAX-RS and handed to cm before XML export and import.
	 */
	@Context
	ServletContext servletContext;
	
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@ApiResponses({@ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = MediaType.APPLICATION_JSON, array=@ArraySchema(schema = @Schema(implementation = CompetitionInfo.class)))),
		@ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorMessage.class)))})
	public Response getCompetitions() throws ApException {
		try {
			// The flag is true in every handler that only reads and false in every handler that
			// commits.
			WSClients.startTransactionForCurrentThread(true);
			try {
				List<CompetitionInfo> competitions = new ArrayList<>();
				// Each competition costs one extra getUiInfos call, keyed only by its id, so the
				// list carries each competition's metadata.
				for (CompetitionType competition : this.dr.getCompetitions()) {
					UiInfoKey key = new UiInfoKey();
					key.setAssotiatedId(competition.getId());
					competitions.add(new CompetitionInfo(competition, dr.getUiInfos(Collections.singletonList(key))));
				}
				return Response.status(Response.Status.OK).entity(competitions).build();
			} finally {
				// The read-only transaction is never committed. The response is built before this
				// finally block runs, and the transaction ends on both success and failure.
				WSClients.rollbackTransactionForCurrentThread();
			}
		} catch(Exception e) {
			// Every exception, ApException included, is mapped to an error Response here, so the
			// declared throws clause never propagates.
			return ExceptionMapper.handleRestException(e);	
		}
	}
	
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/byname")
	@ApiResponses({@ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = CompetitionInfo.class))),
		@ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorMessage.class)))})
	public Response getCompetition(@QueryParam("competitionName") String competitionName) throws ApException {
		try {
			WSClients.startTransactionForCurrentThread(true);
			try {
				// Exact, case-sensitive name match; if names are duplicated, the first one
				// returned wins. A null competitionName matches nothing, so it ends in
				// COMPETITION_NOT_FOUND.
				Optional<CompetitionType> competition = this.dr.getCompetitions().stream().filter(c -> c.getName().equals(competitionName)).findFirst();
				if(!competition.isPresent()) {
					throw new APJRestException(KnownWebClientExceptions.COMPETITION_NOT_FOUND);
				}
				UiInfoKey key = new UiInfoKey();
				key.setAssotiatedId(competition.get().getId());
				return Response.status(Response.Status.OK).entity(new CompetitionInfo(competition.get(), dr.getUiInfos(Collections.singletonList(key)))).build();
			} finally {
				WSClients.rollbackTransactionForCurrentThread();
			}
		} catch(Exception e) {
			return ExceptionMapper.handleRestException(e);	
		}
	}
	
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/{competitionId}/timingmode")
	@ApiResponses({@ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = TimingModeWrapper.class))),
		@ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorMessage.class)))})
	public Response getTimingMode(@PathParam("competitionId") int compId) throws ApException {
		try {
			WSClients.startTransactionForCurrentThread(true);
			try {
				TimingModeWrapper timingModeWrapper = new TimingModeWrapper();
				// Every parameter is scanned. If the timing key appears more than once, the last
				// one wins; if it never appears, the mode stays NA.
				Iterator<GlobalParametersType> globalParameters = this.dr.getGlobalParameters(compId).iterator();
				TimingMode timingMode = TimingMode.NA;
				while(globalParameters.hasNext()) {
					GlobalParametersType param = globalParameters.next();
					if("Elektronische Zeitmessung".equals(param.getKey())) {
						// 0 means electronic timing, any other value manual timing
						if(param.getValue() == 0) {
							timingMode = TimingMode.ELECTRONIC;
						}
						else {
							timingMode = TimingMode.MANUAL;
						}
					}
				}
				timingModeWrapper.setTimingMode(timingMode);
				return Response.status(Response.Status.OK).entity(timingModeWrapper).build();
			} finally {
				WSClients.rollbackTransactionForCurrentThread();
			}
		} catch(Exception e) {
			return ExceptionMapper.handleRestException(e);	
		}
	}
	
	@PUT
	@Path("/{competitionId}/timingmode")
	@ApiResponses({@ApiResponse(responseCode = "204", description = "No payload"),
		@ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorMessage.class)))})
	public Response setTimingMode(@PathParam("competitionId") int compId, TimingMode timingMode) throws ApException {
		try {
			GlobalParametersInfoType param = new GlobalParametersInfoType();
			param.setKey("Elektronische Zeitmessung");
			
			Double value = null;
			// Writes the inverse of getTimingMode's mapping: ELECTRONIC becomes 0.0 and MANUAL
			// becomes 1.0. A null timingMode throws in the switch and the outer catch maps it.
			switch(timingMode) {
			case ELECTRONIC:
				value = 0.0;
				break;
			case MANUAL:
				value = 1.0;
				break;
			default:
			}
			// For NA, value stays null, nothing is stored and the response is still 204.
			if(value != null) {
				param.setValue(value);
				this.cm.setGlobalParameter(compId, Collections.singletonList(param));
			}
			return Response.status(Response.Status.NO_CONTENT).build();
	
		} catch(Exception e) {
			return ExceptionMapper.handleRestException(e);	
		}
	}
	
	@PUT
	@Path("/{competitionId}/password")
	@Consumes(MediaType.APPLICATION_JSON)
	@ApiResponses({@ApiResponse(responseCode = "204", description = "No payload"),
		@ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorMessage.class)))})
	public Response setAdminPassword(@PathParam("competitionId") int compId, String newPassword, @HeaderParam("Password") String oldPassword) throws ApException {
		try {
			WSClients.startTransactionForCurrentThread(false);
			try {
				// The current password comes from the Password header. When no password is stored,
				// any header value, including none, passes.
				if(!isPasswordValid(this.dr, compId, oldPassword)) {
					throw new APJRestException(KnownWebClientExceptions.INVALID_PASSWORD);
				}
				// A missing body is treated as empty. Empty stores a null hash, which clears the
				// password, so isAdminPasswordSet then reports false.
				if(newPassword == null) newPassword = "";
				String passwordHash = null;
				if(!"".equals(newPassword)) {
					passwordHash = hashPassword(newPassword);
				}		
				this.cm.setUiInfo(UIINFO_ADMIN_PASSWORD, passwordHash, compId, false);
				// Commit happens before the response is built. The catch below rolls back and
				// rethrows, so the outer catch still produces the error response.
				WSClients.commitTransactionForCurrentThread();
				return Response.status(Response.Status.NO_CONTENT).build();	
			} catch(Exception e) {
				WSClients.rollbackTransactionForCurrentThread();
				throw e;
			}
		} catch(Exception e) {
			return ExceptionMapper.handleRestException(e);	
		}
	}
	
	@PUT
	@Path("/{competitionId}/maxHeats")
	@Consumes(MediaType.APPLICATION_JSON)
	@ApiResponses({@ApiResponse(responseCode = "204", description = "No payload"),
		@ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorMessage.class)))})
	public Response setMaxHeats(@PathParam("competitionId") int compId, MaxHeatsObject maxHeats) throws ApException {
		try {
			WSClients.startTransactionForCurrentThread(false);
			try {
				// The limit cannot drop below the highest heat already used by a squad. Example:
				// squads in heats 1, 3 and 5 give 5, so 4 is rejected with "5" as the parameter
				// and 5 is accepted. With no squads, any value is accepted.
				Optional<Integer> maxUsedHeat = getMaxUsedHeat(compId);
				// A null body throws here, inside the transaction, so the change is rolled back
				// and mapped.
				int newMaxHeats = maxHeats.getMaxHeats();
				if(maxUsedHeat.isPresent() && newMaxHeats < maxUsedHeat.get()) {
					throw new APJRestException(KnownWebClientExceptions.HEAT_ALREADY_ASSIGNED_P1, String.valueOf(maxUsedHeat.get()));
				}		
				this.cm.setUiInfo(UIINFO_MAX_HEATS, String.valueOf(newMaxHeats), compId, false);
				WSClients.commitTransactionForCurrentThread();
				return Response.status(Response.Status.NO_CONTENT).build();	
			} catch(Exception e) {
				WSClients.rollbackTransactionForCurrentThread();
				throw e;
			}
		} catch(Exception e) {
			return ExceptionMapper.handleRestException(e);	
		}
	}
	
	private Optional<Integer> getMaxUsedHeat(int compId) throws ApException {
		Optional<Integer> result = Optional.empty();
		// Takes the squad with the largest heat number among all AdditionalSquadInfo values of the
		// competition. An empty map yields Optional.empty.
		Optional<AdditionalSquadInfo> maxHeatSquad = SquadHelper.getAdditionalSquadInfos(dr, compId).values().stream()
			.max((s1,s2) -> Integer.compare(s1.getHeatNumber(), s2.getHeatNumber()));
		if(maxHeatSquad.isPresent()) {
			result = Optional.of(maxHeatSquad.get().getHeatNumber());
		}
		return result;
	}
	
	private static String hashPassword(String password) throws NoSuchAlgorithmException {
		// UTF-8 bytes go through SHA-256, and the 32-byte digest is Base64-encoded to 44
		// characters. The result is deterministic, so checking compares the stored string with the
		// string recomputed from the given password.
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		return Base64.getEncoder().encodeToString(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
	}
	
	private boolean isAdminPasswordSet(int compId) throws ApException {
		// Reads through dr without opening a transaction of its own. Callers get whatever
		// transaction the current thread has, or none, as in checkAdminPasswordSet.
		String passwordHash = this.dr.getUiInfo(UIINFO_ADMIN_PASSWORD, compId);
		return passwordHash != null && !passwordHash.equals("");
	}
	
	// Without a stored admin password every given password is accepted
	public static boolean isPasswordValid(DataRetrievalPortType dr, int compId, String password) throws ApException, NoSuchAlgorithmException {
		// Static and given the port explicitly, so handlers outside this class that hold their own
		// DataRetrievalPortType can check the password too.
		String passwordHash = dr.getUiInfo(UIINFO_ADMIN_PASSWORD, compId);
		if(passwordHash == null || passwordHash.equals("")) return true;
		// Once a hash is stored, a missing password fails here before hashPassword would be called
		// with null.
		if(password == null) return false;
		return passwordHash.equals(hashPassword(password));
	}
	
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/{competitionId}/password/set")
	@ApiResponses({@ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = Boolean.class))),
		@ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorMessage.class)))})
	public Response checkAdminPasswordSet(@PathParam("competitionId") int compId) throws ApException {
		try {
			// Returns a bare JSON boolean: true only when a non-empty hash is stored.
			return Response.status(Response.Status.OK).entity(isAdminPasswordSet(compId)).build();
		} catch(Exception e) {
			return ExceptionMapper.handleRestException(e);	
		}
	}
	
	@GET
	@Path("/{competitionId}/infos")
	@Produces(MediaType.APPLICATION_JSON)
	@ApiResponses({@ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = CompetitionInfo.class))),
		@ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorMessage.class)))})
	public Response getCompetitionInfos(@PathParam("competitionId") int compId) throws ApException {
		try {
			WSClients.startTransactionForCurrentThread(true);
			try {
				// The helper builds the CompetitionInfo from dr inside this read-only transaction.
				return Response.status(Response.Status.OK).entity(CompetitionInformationHelper.getCompetitionInfo(this.dr, compId)).build();
			} finally {
				WSClients.rollbackTransactionForCurrentThread();
			}
		} catch(Exception e) {
			return ExceptionMapper.handleRestException(e);	
		}
	}
	
	@PUT
	@Path("/{competitionId}/infos")
	@Consumes(MediaType.APPLICATION_JSON)
	@ApiResponses({@ApiResponse(responseCode = "204", description = "No payload"),
		@ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorMessage.class)))})
	public Response setCompetitionInfos(@PathParam("competitionId") int compId, List<MetaData<Object>> metaData) throws ApException {
		try {
			WSClients.startTransactionForCurrentThread(false);
			try {
				// Each entry is a separate setUiInfo call with its own key and value. Any failing
				// entry triggers the rollback below for the whole batch. A null list throws here,
				// and an empty list commits nothing and returns 204.
				for(MetaData<?> md : metaData) {
					this.cm.setUiInfo(md.getUIInfoKey(), md.getUIInfoValue(), compId, false);
				}
				WSClients.commitTransactionForCurrentThread();
				return Response.status(Response.Status.NO_CONTENT).build();
			} catch(Exception e) {
				WSClients.rollbackTransactionForCurrentThread();
				throw e;
			}
		} catch(Exception e) {
			return ExceptionMapper.handleRestException(e);	
		}
	}
	
	@POST
	@Path("portalimport")
	@Consumes(MediaType.APPLICATION_JSON)
	@ApiResponses({@ApiResponse(responseCode = "201", description = "Payload", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = CompetitionType.class))),
		@ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorMessage.class)))})
	public Response importCompetition(Veranstaltung portalEvent,
			@QueryParam("overrideExisting") Boolean overrideExisting,
			@HeaderParam("statusCallbackClientId") String statusCallbackClientId,
			@HeaderParam("statusCallbackReference") String statusCallbackReference) throws ApException {
		try {
			// This overload also passes the status callback header values along with the
			// transaction.
			WSClients.startTransactionForCurrentThread(false, statusCallbackClientId, statusCallbackReference);
			try {
				// With overrideExisting null or false, nothing is removed and same-named
				// competitions can coexist. With true, every competition with the event's name is
				// removed. If any of them has an admin password, INVALID_PASSWORD aborts the
				// import and the rollback covers removals already made.
				if (Boolean.TRUE.equals(overrideExisting)) {
					for (CompetitionType competition : this.dr.getCompetitions()) {
						if (portalEvent.getName().equals(competition.getName())) {
							if (isAdminPasswordSet(competition.getId())) {
								throw new APJRestException(KnownWebClientExceptions.INVALID_PASSWORD);
							}
							this.cm.removeCompetition(competition.getId());
						}
					}
				}
				// The competition is created first, so its id exists for the import logic. The
				// importLogic instance keeps both the portal event and this new competition for
				// the steps that follow.
				CompetitionType newCompetition = this.cm.createCompetition(CompetitionImportLogic.getCompetitionInfo(portalEvent));
				CompetitionImportLogic importLogic = new CompetitionImportLogic(portalEvent, newCompetition);
				importLogic.addMetaData(this.cm);
				// Tri-state guard: null until the first Wettkampf decides. Then either every
				// Wettkampf must be VARIABEL or none may be. Example: [VARIABEL, another mode]
				// sets true and then fails on the second with MIXEDMODE_ERROR.
				Boolean squadMode = null;
				boolean scheduleActive = false;
				for (Wettkampf wk : portalEvent.getWettkaempfe()) {
					if (!Wettkampf.WettkampfModusEnum.VARIABEL.equals(wk.getWettkampfModus())) {
						if (Boolean.TRUE.equals(squadMode)) {
							throw new APJRestException(KnownWebClientExceptions.MIXEDMODE_ERROR);
						}
						squadMode = false;
					} else {
						if (Boolean.FALSE.equals(squadMode)) {
							throw new APJRestException(KnownWebClientExceptions.MIXEDMODE_ERROR);
						}
						squadMode = true;
					}
					// Schedule becomes active if any Wettkampf's matching discipline settings
					// default to active. The || skips the configuration lookup once it is true.
					scheduleActive = scheduleActive || ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(portalEvent.getSportartId(), null, wk.getWettkampfModus(), wk.getMannschaftsart(), 
							d -> d.getDisciplineLogic().getScheduleActiveDefault());
				}
				// The flag is set on the returned entity and also written to the backend, so the
				// 201 body matches what was stored.
				newCompetition.setScheduleDisabled(!scheduleActive);
				this.cm.modifyScheduleSettings(newCompetition.getId(), newCompetition.isScheduleDisabled(), null, null);
					
				// Order matters: disciplines are created first, then their default places, whose
				// returned list replaces discs. The default schedule is built from that final
				// list.
				List<CompetitionImportLogic.ImportedDiscipline> discs = importLogic.createCompetitions(this.cm, this.dr, this.ds);
				discs = importLogic.createDefaultDisciplinePlaces(this.cm, discs);
				importLogic.createDefaultSchedule(this.cm, this.dr, discs, newCompetition);
				WSClients.commitTransactionForCurrentThread();
				// 201 carries the newly created competition, including its scheduleDisabled value.
				return Response.status(Response.Status.CREATED).entity(newCompetition).build();
				
			} catch(Exception e) {
				WSClients.rollbackTransactionForCurrentThread();
				throw e;
			}
		} catch(Exception e) {
			return ExceptionMapper.handleRestException(e);	
		}
	}
	
	@DELETE
	@Path("/{competitionId}")
	@ApiResponses({@ApiResponse(responseCode = "204", description = "No payload"),
		@ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorMessage.class)))})
	public Response deleteCompetition(@PathParam("competitionId") Integer competitionId, @HeaderParam("Password") String password,
		@HeaderParam("statusCallbackClientId") String statusCallbackClientId,
		@HeaderParam("statusCallbackReference") String statusCallbackReference) {
		try {
			WSClients.startTransactionForCurrentThread(false, statusCallbackClientId, statusCallbackReference);
			try {
				// The same rule as setAdminPassword applies: a competition without a stored hash
				// can be deleted without any Password header.
				if(!isPasswordValid(this.dr, competitionId, password)) {
					throw new APJRestException(KnownWebClientExceptions.INVALID_PASSWORD);
				}
				this.cm.removeCompetition(competitionId);
				WSClients.commitTransactionForCurrentThread();
			} catch(Exception e) {
				WSClients.rollbackTransactionForCurrentThread();
				throw e;
			}
		} catch (Exception e) {
			return ExceptionMapper.handleRestException(e);
		}
		// Reached only when the commit succeeded; every failure has already returned through the
		// catch.
		return Response.status(Response.Status.NO_CONTENT).build();
	}
	
	@PUT
	@Path("/{competitionId}")
	@Consumes(MediaType.APPLICATION_JSON)
	@ApiResponses({@ApiResponse(responseCode = "204", description = "No payload"),
		@ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorMessage.class)))})
	public Response updateCompetition(@PathParam("competitionId") Integer competitionId, CompetitionInfoType competitionInfo) {
		try {
			// The body is passed straight to modifyCompetition with no transaction calls around
			// it, and any failure is mapped.
			this.cm.modifyCompetition(competitionId, competitionInfo);
		} catch (Exception e) {
			return ExceptionMapper.handleRestException(e);
		}	
		return Response.status(Response.Status.NO_CONTENT).build();
	}
		
	@Override
	@GET
	@Path("/{competitionId}/portalresults")
	@Produces(MediaType.APPLICATION_JSON)
	@ApiResponses({@ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = Results.class))),
		@ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorMessage.class)))})
	public Response exportResults(@PathParam("competitionId") Integer competitionId) {
		Results results = new Results();
		results.setWettkaempfe(new ArrayList<>());

		try {
			WSClients.startTransactionForCurrentThread(true);
			try {
				// The path id is echoed as a Long compId in the export.
				results.setCompId(Long.valueOf(competitionId));
				
				UiInfoKey key = new UiInfoKey();
				key.setAssotiatedId(competitionId);
				// A CompetitionType carrying only the id is built instead of loading the
				// competition. The resulting CompetitionInfo therefore holds the UI infos for that
				// id, while other competition fields stay unset.
				CompetitionType competition = new CompetitionType();
				competition.setId(competitionId);
				CompetitionInfo competitionInfo = new CompetitionInfo(competition, this.dr.getUiInfos(Collections.singletonList(key)));
				
				// Read as a Long; when this metadata entry is absent, extCompId is left unset.
				MetaData<Long> meta = competitionInfo.getMeta("JTFOEventId", Long.class);
				if(meta != null) {
					results.setExtCompId(meta.getValue()); 
				}
				
				// Age classes for which the export logic returns null are skipped, so Wettkaempfe
				// may end up shorter than the age class list, or empty.
				for (AgeClassType ageClass : this.dr.getAgeClasses(competitionId, null)) {
					WettkampfErgebnis ageClassExport = ResultExportLogic.generateExportForAgeClass(dr, ageClass, competitionInfo);
					if (ageClassExport != null) {
						results.getWettkaempfe().add(ageClassExport);
					}
				}
			} finally {
				WSClients.rollbackTransactionForCurrentThread();
			}
		} catch (Exception e) {
			return ExceptionMapper.handleRestException(e);
		}

		// The filled Results are returned only after the finally block has rolled back the read
		// transaction.
		return Response.status(Response.Status.OK).entity(results).build();		
	}
	
	@GET
	@Path("/{competitionId}/export")
	@ApiResponses({@ApiResponse(responseCode = "200", description = "Payload", content = @Content(mediaType = "application/xml")),
		@ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorMessage.class)))})
	public Response downloadCompetition(@PathParam("competitionId") Integer competitionId) {
		try {
			WSClients.startTransactionForCurrentThread(true);
			try {
				CompetitionType competition = dr.getCompetitionInfo(competitionId);
				String name = competition.getName();
				// The competition name becomes the download file name after special characters are
				// replaced.
				name = FileOperationHelper.replaceSpecialCharsForFileName(name);

				((CompetitionManagementServiceSkeleton) this.cm).setServletContext(this.servletContext);
				// The whole export string is produced inside the transaction before rollback. The
				// StreamingOutput below only writes this finished string, so it needs no open
				// transaction when it runs after the method returns.
				final String exportCompetition = this.cm.exportCompetition(competitionId, false);

				StreamingOutput stream = new StreamingOutput() {
					@Override
					public void write(OutputStream os) throws IOException, WebApplicationException {
					  try {
							os.write(exportCompetition.getBytes(StandardCharsets.UTF_8));
					  } catch (Exception e) {
						  // Writing happens after this handler has returned, outside its catch, so
						  // failures must be converted to a WebApplicationException here.
						  throw ExceptionMapper.toWebApplicationException(e);
					  }
					}
				};

				// Served as an XML attachment named after the sanitized competition name with a
				// ".jto" extension.
				return Response.ok(stream)
					.header("Content-Type", "application/xml")
					.header("Content-Disposition", "attachment; filename=\"" + name + ".jto\"")
					.build();
			} finally {
				WSClients.rollbackTransactionForCurrentThread();
			}
		} catch (Exception e) {
			return ExceptionMapper.handleRestException(e);
		}
	}
	
	@POST
	@Consumes(MediaType.APPLICATION_XML)
	@ApiResponses({@ApiResponse(responseCode = "201", description = "Payload", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = CompetitionImportResponse.class))),
		@ApiResponse(description = "Errors", content = @Content(mediaType = MediaType.APPLICATION_JSON, schema = @Schema(implementation = ErrorMessage.class)))})
	public Response uploadCompetition(InputStream xmlStream) {
		try {
			// Holders act as out-parameters: importCompetition fills in the new competition id and
			// any import warning.
			Holder<Integer> competitionId = new Holder<>();
			Holder<ImportWarningType> warningType = new Holder<>();
			
			((CompetitionManagementServiceSkeleton) this.cm).setServletContext(this.servletContext);
			// The whole request body is read into memory and decoded as UTF-8 before import. No
			// transaction is opened here, and the first two arguments are passed as null.
			this.cm.importCompetition(null, null, new String(xmlStream.readAllBytes(), StandardCharsets.UTF_8), competitionId, warningType);
			// 201 pairs the new id with the warning, which may be null when importCompetition sets
			// none.
			CompetitionImportResponse response = new CompetitionImportResponse(competitionId.value, warningType.value);
			return Response.status(Response.Status.CREATED).entity(response).build();
		} catch (Exception e) {
			return ExceptionMapper.handleRestException(e);
		}
	}
}
