/*
 * Formats assigned results as display text, groups a discipline's result table by athlete or team
 * and by attempt, and builds the list of result kinds a discipline accepts. It also compares the
 * settings of two result tables field by field. The attempt map and the choice list both read
 * through a DataRetrievalPortType connection. The choice list also draws on discipline settings
 * from ConfigProvider, matched by sport id and discipline type. No state is kept between calls:
 * every method is static.
 */
package de.daltalix.webclient.rest.services.common;

import de.daltalix.daltalix.junior.ApException;
import de.daltalix.daltalix.junior.AssignedResultType;
import de.daltalix.daltalix.junior.CompetitionType;
import de.daltalix.daltalix.junior.DataRetrievalPortType;
import de.daltalix.daltalix.junior.DisciplineType;
import de.daltalix.daltalix.junior.GlobalParametersType;
import de.daltalix.daltalix.junior.ResultInfo;
import de.daltalix.daltalix.junior.ResultTableType;
import de.daltalix.daltalix.junior.ResultValueType;
import de.daltalix.webclient.businesslogic.CompetitionImportLogic;
import de.daltalix.webclient.config.ConfigProvider;
import de.daltalix.webclient.mappings.RegistrationResult;
import de.daltalix.webclient.rest.services.classes.AbstractResults;
import de.daltalix.webclient.rest.services.data.results.SubTeamIdType;
import de.daltalix.webclient.templates.ResultTypeType;

import jakarta.xml.ws.Holder;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;

/**
 * Static-only utility; the private constructor below prevents instances.
 */
public class ResultHelper
{

   /**
    * Get result as string.
    * 
    * @param result
    *           Result.
    * @param resultUnitPattern
    *           Optional result format pattern (null for default patterns).
    * @param withInfos
    *           Generate info string for ResultValueType.INFO, ResultValueType.TIME_DISQ and
    *           ResultValueType.DISTANCE_DISQ.
    * @return Formatted result or null.
    */
   public static String getResultString(AssignedResultType result, String resultUnitPattern,
         boolean withInfos)
   {
      // Stays null for disqualified, INFO and INFO_STRING results when withInfos is false, for
      // unknown info codes and for unhandled types, so callers receive null rather than text.
      String resultString = null;

      // A null result type makes this enum switch throw NullPointerException.
      switch (result.getType())
      {
         case DISTANCE:
            if (resultUnitPattern == null)
            {
               // Uses the JVM default locale, so the decimal separator and grouping vary by
               // locale; with the default minimum of zero fraction digits, 7.0 prints as "7" and
               // 7.25 as "7.25" in an English locale.
               NumberFormat nf = NumberFormat.getNumberInstance();
               nf.setMaximumFractionDigits(4);
               resultString = nf.format(result.getDistanceInMeter());
            }
            else
               resultString = RegistrationResult.formatResult(result.getDistanceInMeter(),
                     resultUnitPattern);

            break;

         // Plain times and all twenty penalty kinds share the same formatting, based on
         // getTimeInSeconds.
         case TIME:
         case PENALTY_1:
         case PENALTY_2:
         case PENALTY_3:
         case PENALTY_4:
         case PENALTY_5:
         case PENALTY_6:
         case PENALTY_7:
         case PENALTY_8:
         case PENALTY_9:
         case PENALTY_10:
         case PENALTY_11:
         case PENALTY_12:
         case PENALTY_13:
         case PENALTY_14:
         case PENALTY_15:
         case PENALTY_16:
         case PENALTY_17:
         case PENALTY_18:
         case PENALTY_19:
         case PENALTY_20:
            // The built-in pattern is used only when the caller passes none; its meaning is
            // defined by RegistrationResult.formatResult.
            if (resultUnitPattern == null)
               resultUnitPattern = "$(/60|.0):$(%60|.2|.-2)";
            resultString = RegistrationResult.formatResult(result.getTimeInSeconds(),
                  resultUnitPattern);

            break;

         case RANK:
            // Requires a rank to be set, since toString is called on it directly.
            resultString = result.getRank().toString();
            break;

         case TIME_DISQ:
         case DISTANCE_DISQ:
            // Disqualifications carry no value of their own, so they produce text only when
            // withInfos is requested.
            if (withInfos)
               return "disq.";
            break;

         case INFO:
            // Maps each known info code to a short label; any other code falls through and the
            // method returns null.
            if (withInfos)
               switch (result.getInfo())
               {
                  case AB:
                     return "abg.";

                  case AUFG:
                     return "auf.";

                  case DISQ:
                     return "disq.";

                  case NA:
                     return "n.a.";

                  case UNG:
                     return "x";

                  case OGV:
                     return "ogV";

                  default:
                     break;
               }

            break;

         case INFO_STRING:
            // Free-text info is returned exactly as stored.
            if (withInfos)
               return result.getInfoString();
            break;

         default:
            break;
      }
      return resultString;
   }

   /**
    * Get attempt results from aP.JUnior API.
    * 
    * @param <T>
    *           Result type.
    * @param discId
    *           Discipline id.
    * @param dr
    *           Connection.
    * @param resultMapping
    *           Mapping of a result to the result type.
    * @return Result (first key: team id and team member no; second key: attempt; value: attempt
    *         result).
    * @throws ApException
    *            error.
    */
   public static <T> Map<SubTeamIdType, Map<Integer, T>> getResultAttemptMap(int discId,
         DataRetrievalPortType dr, BiFunction<AssignedResultType, ResultTableType, T> resultMapping)
         throws ApException
   {
      // The holders act as out-parameters that the port call fills.
      Holder<ResultTableType> resultTableType = new Holder<>();
      Holder<List<AssignedResultType>> results = new Holder<>();
      // A single call supplies both the table settings passed to the mapping and every result row.
      dr.getResultTable(discId, resultTableType, results);
      Map<SubTeamIdType, Map<Integer, T>> resultAttemptMap = new HashMap<>();
      for (AssignedResultType res : results.value)
      {
         // The mapping sees the table settings with each row; returning null drops the row, so
         // callers can filter and convert in one step.
         T result = resultMapping.apply(res, resultTableType.value);
         if (result == null)
            continue;
         // Zero marks a row that has no owner. A row with no athlete and a team list such as [4,
         // 9] keeps id 0 and is skipped.
         int id = 0;
         // An athlete id takes precedence; a team id is used only when it is the sole entry in the
         // team list.
         if (res.getAthleteId() == null)
         {
            List<Integer> teamIds = res.getTeamId();
            if (teamIds != null && teamIds.size() == 1)
            {
               id = teamIds.get(0);
            }
         }
         else
         {
            id = res.getAthleteId();
         }
         if (id != 0)
         {
            // Stays null when there is no sub-team index, so the key consists of the id alone plus
            // a null number; grouping relies on SubTeamIdType's equals and hashCode.
            Integer subTeamNo = null;
            BigInteger subTeamIndex = res.getSubTeamIndex();
            if (subTeamIndex != null)
            {
               subTeamNo = subTeamIndex.intValue();
            }

            SubTeamIdType subTeam = new SubTeamIdType(id, subTeamNo);
            Map<Integer, T> attempts = resultAttemptMap.get(subTeam);
            if (attempts == null)
            {
               attempts = new HashMap<>();
               resultAttemptMap.put(subTeam, attempts);
            }
            // A later row with the same attempt number for the same key overwrites the earlier
            // one.
            attempts.put(res.getAttempt(), result);
         }
      }
      return resultAttemptMap;
   }

   /**
    * Get valid result choices for discipline.
    * 
    * @param dr
    *           Connection.
    * @param competitionId
    *           Competition id.
    * @param disciplineId
    *           Discipline id.
    * @return Result choices.
    * @throws ApException
    *            Error.
    */
   public static List<AbstractResults.ResultChoice> getResultChoices(DataRetrievalPortType dr,
         int competitionId, int disciplineId) throws ApException
   {
      // The sport id and the discipline type found here are the lookup keys for every
      // ConfigProvider settings query below.
      String sportartId = CompetitionInformationHelper.getSportartId(dr, competitionId);
      // The discipline's configured result type selects which branch of the switch builds the
      // type-specific choices.
      ResultTypeType discResultInfo = CompetitionImportLogic
            .convertResultType(dr.getUiInfo("Disciplin_ResultType", disciplineId));
      String disciplineType = dr.getUiInfo("Disciplin_Type", disciplineId);

      Holder<CompetitionType> comp = new Holder<>();
      Holder<DisciplineType> disc = new Holder<>();
      // Only the DISTANCE branch reads disc, to get the number of results per row.
      dr.getDisciplineInfo(disciplineId, null, null, disc, comp);
      List<AbstractResults.ResultChoice> resultChoices = new ArrayList<>();
      switch (discResultInfo)
      {
         case TIME:
            resultChoices.add(new AbstractResults.ResultChoice(ResultValueType.TIME));

            // When penalties are active, a disqualification choice is added, followed by one
            // choice for each penalty count.
            if (ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
                  sportartId, disciplineType, null, null, d -> d.getDisciplineLogic()
                        .getPenaltiesActive()))
            {
               resultChoices.add(new AbstractResults.ResultChoice(ResultValueType.TIME_DISQ));
               List<GlobalParametersType> globalParameters = dr
                     .getGlobalParameters(competitionId);
               // -1 means no value was found. If there is no "Strafsekunden" parameter, or its
               // value is zero or less, no penalty choices are added. The first matching key wins.
               double penaltySec = -1;
               for (GlobalParametersType param : globalParameters)
               {
                  if ("Strafsekunden".equals(param.getKey()))
                  {
                     penaltySec = param.getValue();
                     break;
                  }
               }
               if (penaltySec > 0)
               {
                  // Walks the enum in declaration order. With 5 penalty seconds, PENALTY_3 yields
                  // a choice worth 15.0 seconds.
                  for (ResultValueType resultType : ResultValueType.values())
                  {
                     if (resultType.name().startsWith("PENALTY_"))
                     {
                        // Every enum name that starts with PENALTY_ must end in a number, or
                        // parseInt throws NumberFormatException.
                        int penaltyCount = Integer.parseInt(resultType.name().split("_")[1]);
                        resultChoices.add(new AbstractResults.ResultChoice(resultType, penaltySec * penaltyCount));
                     }
                  }
               }
            }
            // Time-specific extra INFO choices are appended after the penalty choices.
            for (ResultInfo additionalResultChoice : ConfigProvider
                  .getDisciplineConfigurations().getMatchingDisciplineSettings(sportartId,
                        disciplineType, null, null,
                        d -> d.getDisciplineLogic().getAdditionalResultChoicesTime()))
            {
               resultChoices
                     .add(new AbstractResults.ResultChoice(ResultValueType.INFO, additionalResultChoice));
            }

            break;

         case DISTANCE:
            resultChoices.add(new AbstractResults.ResultChoice(ResultValueType.DISTANCE));
            if (ConfigProvider.getDisciplineConfigurations().getMatchingDisciplineSettings(
                  sportartId, disciplineType, null, null, d -> d.getDisciplineLogic()
                        .getPenaltiesActive()))
               resultChoices.add(new AbstractResults.ResultChoice(ResultValueType.DISTANCE_DISQ));
            // More than one result per row, for example 3 attempts, selects the multiple-attempt
            // extras; otherwise the single-attempt extras are used.
            if (disc.value.getResultTableType().getResultsPerRow() > 1)
            {
               for (ResultInfo additionalResultChoice : ConfigProvider
                     .getDisciplineConfigurations().getMatchingDisciplineSettings(sportartId,
                           disciplineType, null, null,
                           d -> d.getDisciplineLogic().getAdditionalResultChoicesDistanceMultipleAttempts()))
               {
                  resultChoices
                        .add(new AbstractResults.ResultChoice(ResultValueType.INFO, additionalResultChoice));
               }
            }
            else
            {
               for (ResultInfo additionalResultChoice : ConfigProvider
                     .getDisciplineConfigurations().getMatchingDisciplineSettings(sportartId,
                           disciplineType, null, null,
                           d -> d.getDisciplineLogic().getAdditionalResultChoicesDistanceSingleAttempt()))
               {
                  resultChoices
                        .add(new AbstractResults.ResultChoice(ResultValueType.INFO, additionalResultChoice));
               }
            }
            break;

         // Rank disciplines offer only the rank itself before the general extras are added.
         case RANK:
            resultChoices.add(new AbstractResults.ResultChoice(ResultValueType.RANK));
            break;

         default:
            break;
      }

      // General extras follow the type-specific ones for every result type, including unhandled
      // types, so list order matches display order.
      for (ResultInfo additionalResultChoice : ConfigProvider.getDisciplineConfigurations()
            .getMatchingDisciplineSettings(sportartId, disciplineType, null, null,
                  d -> d.getDisciplineLogic().getAdditionalResultChoices()))
      {
         resultChoices.add(new AbstractResults.ResultChoice(ResultValueType.INFO, additionalResultChoice));
      }

      List<ResultInfo> addtionalResultChoicesTeam = ConfigProvider.getDisciplineConfigurations()
            .getMatchingDisciplineSettings(sportartId, disciplineType, null, null,
                  d -> d.getDisciplineLogic().getAdditionalResultChoicesTeam());
      // The discipline is fetched again only when team extras are configured, and those extras are
      // added only if the result table is a team table.
      if (!addtionalResultChoicesTeam.isEmpty())
      {
         Holder<DisciplineType> discipline = new Holder<>();
         Holder<CompetitionType> competition = new Holder<>();
         dr.getDisciplineInfo(disciplineId, null, null, discipline, competition);
         if (discipline.value.getResultTableType().isTeam())
         {
            for (ResultInfo additionalResultChoice : addtionalResultChoicesTeam)
            {
               resultChoices.add(new AbstractResults.ResultChoice(ResultValueType.INFO, additionalResultChoice));
            }
         }
      }

      return resultChoices;
   }

   private ResultHelper()
   {
   }
   
   /**
    * Returns true only when results per row, unit pattern, team flag and ranking direction all
    * match. Other fields are ignored, and both arguments must be non-null. Objects.equals lets
    * boxed values compare correctly when one side is null.
    */
   public static boolean compareResultTableType(ResultTableType resultTableType1, ResultTableType resultTableType2)
   {
      if(!Objects.equals(resultTableType1.getResultsPerRow(), resultTableType2.getResultsPerRow()))
         return false;
      if(!Objects.equals(resultTableType1.getResultUnitPattern(), resultTableType2.getResultUnitPattern()))
         return false;
      if(!Objects.equals(resultTableType1.isTeam(), resultTableType2.isTeam()))
         return false;
      if(!Objects.equals(resultTableType1.isLowerValuesAreHigherRanked(), resultTableType2.isLowerValuesAreHigherRanked()))
         return false;
      return true;
   }
}
