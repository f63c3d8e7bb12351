/*
 * Builds the HTML that represents a field query macro in PDF export. getPDFRenderOutput reads the
 * macro parameters and loads the field definition and all its instances from
 * FieldDefinitionService. It narrows them first to pages of one space that the current user may
 * view, then, in values search mode, to instances whose attribute values match the search
 * parameters. createTableHtml writes a header box naming the query, the space filter and the value
 * filter, followed by a table with one row per remaining instance; instances with more than one
 * attribute are drawn as nested tables by FieldInstancePdfRenderer. User keys in search values are
 * shown as full names through UserAccessor.
 */
package de.prilavik.confluence.service;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.user.UserKey;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.prilavik.confluence.ao.DataAttribute;
import de.prilavik.confluence.ao.FieldDefinition;
import de.prilavik.confluence.rest.FieldInstanceModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FieldQueryPdfRenderer {
    private final FieldDefinitionService fieldDefinitionService;
    private final PageManager pageManager;
    private final SpaceManager spaceManager;
    private final PermissionManager permissionManager;
    private final I18nResolver i18nResolver;

    private final FieldInstancePdfRenderer fieldInstancePdfRenderer;

    private final UserAccessor userAccessor;

    public FieldQueryPdfRenderer(I18nResolver i18nResolver,
                                 PageManager pageManager,
                                 SpaceManager spaceManager,
                                 PermissionManager permissionManager,
                                 FieldDefinitionService fieldDefinitionService,
                                 UserAccessor userAccessor) {
        this.fieldDefinitionService = fieldDefinitionService;
        this.pageManager = pageManager;
        this.spaceManager = spaceManager;
        this.permissionManager = permissionManager;
        this.i18nResolver = i18nResolver;
        // The nested renderer gets the same UserAccessor, so user names in instance cells and in
        // the value filter come from the same lookup.
        this.fieldInstancePdfRenderer = new FieldInstancePdfRenderer(userAccessor);
        this.userAccessor = userAccessor;
    }


    /**
     * Converts the macro's typed parameters to org.json form by serializing them with Gson and
     * parsing the text back. Pretty printing only affects that intermediate text, and list
     * parameters arrive as JSONArray values.
     */
    private JSONObject getParamsAsJsonObject(Map<String, Object> params) {
        Gson prettyGson = new GsonBuilder().setPrettyPrinting().create();
        String prettyJson = prettyGson.toJson(params);
        return new JSONObject(prettyJson);
    }

    /**
     * Builds a lookup from each definition attribute's vcfcpAttributeId to its label. If an id
     * repeats, the later attribute's label wins.
     */
    private JSONObject mapAttributeIdToLabel(DataAttribute[] dataAttributes) {
        JSONObject labelsByAttributeId = new JSONObject();
        for (DataAttribute attr : dataAttributes) {
            labelsByAttributeId.put(attr.getVcfcpAttributeId(), attr.getLabel());
        }
        return labelsByAttributeId;
    }


    /**
     * Parses a JSON string array held as text without a JSON parser: it strips the outer
     * quote-bracket pairs and splits on commas. For example, ["a","b"] loses its leading [" and
     * trailing "], the inner "," becomes a comma, and the remaining a,b splits into [a, b].
     */
    private List<String> fromString(String string) {
        String[] strings = string.replace("[\"", "").replace("\"]", "").replace("\",\"", ",").split(",");

        return Arrays.asList(strings);
    }


    /**
     * Renders the field query macro as HTML for the PDF export.
     */

    public String getPDFRenderOutput(MacroDefinition macroDefinition) {
        // Each of these parameters is read with getString, which throws if the key is absent.
        JSONObject params = getParamsAsJsonObject(macroDefinition.getTypedParameters());

        String vcfcpDefinitionId = params.getString("vcfcpDefinitionId");
        String spaceIdRestriction = params.getString("spaceIdRestriction");
        String searchMode = params.getString("searchMode");
        // Default labels shown in the header when no space or value filter applies. Both are
        // replaced below when a filter is set.
        String spaceFilter = i18nResolver.getText("de.prilavik.confluence.managed-data-fields.query-viewer.noSpaceFilter");
        // Held in a one-element array so that getValueFilteredInstances, including its lambda, can
        // replace the text while the caller still sees the new value.
        String[] valueFilter = {i18nResolver.getText("de.prilavik.confluence.managed-data-fields.query-viewer.noValueFilter")};

        // get definition
        FieldDefinition def = fieldDefinitionService.getFieldDefinitionByDefinitionId(vcfcpDefinitionId);

        // A definition id that no longer resolves yields a short notice instead of a table, and no
        // instances are loaded.
        if (def == null) {
            return getDeletedDefOutput();
        }

        List<FieldInstanceModel> instancesOfDefinition = fieldDefinitionService.getAllFieldInstancesOfDefinitionId(vcfcpDefinitionId);
        List<FieldInstanceModel> spaceFilteredInstances;
        List<FieldInstanceModel> valueFilteredInstances;
        // Any value other than "all" is parsed as a numeric space id, and a non-numeric value
        // makes Long.parseLong throw. If the space is not found, the default space label stays.
        if (!spaceIdRestriction.equals("all")) {
            Space space = spaceManager.getSpace(Long.parseLong(spaceIdRestriction));
            if (space != null) {
                spaceFilter = space.getName();
            }
            spaceFilteredInstances = getSpaceFilteredInstances(space, instancesOfDefinition);
        } else {
            spaceFilteredInstances = instancesOfDefinition;
        }

        // Only the "values" search mode applies value filtering. Any other mode keeps all
        // space-filtered instances and the default value filter text.
        if (searchMode.equals("values")) {
            valueFilteredInstances = getValueFilteredInstances(params, valueFilter, def, spaceFilteredInstances);
        } else {
            valueFilteredInstances = spaceFilteredInstances;

        }

        return createTableHtml(vcfcpDefinitionId, spaceFilter, valueFilter[0], valueFilteredInstances);
    }

    /**
     * Returns the instances whose attributes match the non-empty search parameters. As a side
     * effect, it rewrites valueFilter[0] into an HTML table listing each search attribute's label
     * and values. Parameters not in defaultKeys are taken as attribute ids mapped to search
     * values.
     */
    private List<FieldInstanceModel> getValueFilteredInstances(JSONObject params, String[] valueFilter, FieldDefinition def, List<FieldInstanceModel> spaceFilteredInstances) {
        List<FieldInstanceModel> valueFilteredInstances = new ArrayList<>();

        // Discards the default no-filter text. When no search parameter has a value, the result is
        // an empty table.
        valueFilter[0] = "<table>";

        // Macro parameters that describe the query itself rather than attribute searches; they are
        // skipped when collecting search criteria.
        List<String> defaultKeys = Arrays.asList("vcfcpQueryId", "vcfcpDefinitionId", "vcfcpDefinitionName", "spaceIdRestriction", "searchMode");

        JSONArray dataAttributes = new JSONArray();

        DataAttribute[] definitionAttributes = def.getDataAttributes();

        JSONObject definitionAttributesMap = mapAttributeIdToLabel(definitionAttributes);

        // iterate over json
        params.keys().forEachRemaining(key -> {
                    if (defaultKeys.contains(key)) {
                        return;
                    }

                    // A list parameter becomes text such as ["x","y"]. The text "[]" means the
                    // attribute was left empty, so it is neither used for matching nor shown.
                    String value = params.get(key).toString();
                    JSONObject valueAttribute = new JSONObject();
                    // The values are stored as this raw text, not as an array; fromString parses
                    // it later during matching.
                    valueAttribute.put("values", value);
                    valueAttribute.put("vcfcpAttributeId", key);
                    if (!value.equals("[]")) {
                        dataAttributes.put(valueAttribute);
                        // use the attribute label instead of its id
                        String label = definitionAttributesMap.has(key) ? definitionAttributesMap.get(key).toString() : "";
                        if (label.length() > 0) {
                            key = label;
                        }
                        // Cuts the first and last characters, so ["x","y"] becomes "x","y", with
                        // the quotes kept for extractUserNamesFromValueString.
                        value = value.substring(1, value.length() - 1); // without '[' and ']' chars


                        // escape all html chars in key and search value
                        key = EncodingService.htmlEscapeSpecialCharacters(key);
                        value = EncodingService.htmlEscapeSpecialCharacters(value);
                        // Quoted items that all resolve to users are replaced by their full names
                        // joined by ", "; otherwise the escaped text is kept as it is.
                        value = extractUserNamesFromValueString(value);

                        valueFilter[0] = valueFilter[0].concat("<tr> <th>" + key + "</th><td> " + value + "</td></tr>");
                    }
                }
        );
        valueFilter[0] = valueFilter[0].concat("</table>");
        // filter instances by values
        for (FieldInstanceModel fieldInstance : spaceFilteredInstances) {
            String fieldValueString = fieldInstance.getValue();
            // The stored instance value is JSON text whose dataAttributes array holds objects with
            // vcfcpAttributeId and values.
            JSONArray fieldInstanceDataAttributes = new JSONObject(fieldValueString).getJSONArray("dataAttributes");
            int matchingAttributesCounter;

            matchingAttributesCounter = 0;
            // With no search criteria, every instance passes the filter.
            if (dataAttributes.length() == 0) {
                valueFilteredInstances.add(fieldInstance);
            }

            // For each search attribute, an instance attribute with the same id counts as a match
            // when at least one search value is among its values. For example, search [x] against
            // instance [x, z] matches.
            for (Object attributeToMatch : dataAttributes) {
                for (Object attributeOfInstance : fieldInstanceDataAttributes) {
                    String valueString = "";

                    if (!(attributeToMatch instanceof JSONObject) || !(attributeOfInstance instanceof JSONObject)) {
                        continue;
                    }

                    String vcfcpAttributeIdOfAttributeToMatch = ((JSONObject) attributeToMatch).getString("vcfcpAttributeId");
                    String vcfcpAttributeIdOfAttributeOfInstance = ((JSONObject) attributeOfInstance).getString("vcfcpAttributeId");

                    if (!vcfcpAttributeIdOfAttributeToMatch.equals(vcfcpAttributeIdOfAttributeOfInstance)) {
                        continue;
                    }

                    valueString = ((JSONObject) attributeToMatch).get("values").toString();

                    List<String> attributeToMatchValues = fromString(valueString);

                    valueString = ((JSONObject) attributeOfInstance).get("values").toString();
                    List<String> attributeOfInstanceValues = fromString(valueString);

                    // A match needs at least one shared value; an empty search list is also
                    // accepted.
                    boolean hasSomeValue = attributeToMatchValues.stream().anyMatch(attributeOfInstanceValues::contains);
                    boolean noValueToMatchProvided = attributeToMatchValues.isEmpty();


                    // match
                    if (!hasSomeValue && !noValueToMatchProvided) {
                        continue;
                    }
                    matchingAttributesCounter++;
                }

                // Counts search attributes that carry a values key. Each one was stored with
                // values above, so this equals dataAttributes.length().
                int numberOfAttributesWithSearchValue = 0;
                for (Object attr : dataAttributes) {
                    if ((((JSONObject) attr).has("values"))) {
                        numberOfAttributesWithSearchValue++;
                    }
                }

                // if all attributes have matched
                if (matchingAttributesCounter == numberOfAttributesWithSearchValue) {
                    valueFilteredInstances.add(fieldInstance);
                }

            }

        }
        return valueFilteredInstances;
    }

    /**
     * Keeps instances whose page id belongs to a page of the space that the user bound to the
     * current request thread may view. Page ids are compared as strings, so getPageid must use the
     * same decimal form as Page.getIdAsString.
     */
    private List<FieldInstanceModel> getSpaceFilteredInstances(Space space, List<FieldInstanceModel> instancesOfDefinition) {
        List<FieldInstanceModel> spaceFilteredInstances = new ArrayList<>();
        List<Page> pagesOfSpace = pageManager.getPages(space, true);
        ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();
        List<String> userAllowedPageIds = new ArrayList<>();
        for (Page page : pagesOfSpace) {
            if (permissionManager.hasPermission(currentUser, Permission.VIEW, page)) {
                userAllowedPageIds.add(page.getIdAsString());
            }

        }
        // filter pages
        for (FieldInstanceModel fieldInstance : instancesOfDefinition) {
            if (userAllowedPageIds.contains(fieldInstance.getPageid())) {
                spaceFilteredInstances.add(fieldInstance);
            }
        }
        return spaceFilteredInstances;
    }

    /**
     * Uses the same header box style as createTableHtml, with the query label, an empty name and
     * the deleted-definition message in bold italics.
     */
    private String getDeletedDefOutput() {
        // if the field definition was deleted, return error query
        String definitionDeleted = i18nResolver.getText("de.prilavik.confluence.managed-data-fields.query-viewer.fieldDefinitionDeleted");
        String renderOutputStart = "<div style=\"padding: 10px; background-color: #f4f5f7; border:1px solid #c1c7d0; \">"; // header style
        String queryLabel = i18nResolver.getText("de.prilavik.confluence.managed-data-fields.macro-dialog.tab.label.newFieldQuery");
        renderOutputStart = renderOutputStart.concat(" <p><b>" + queryLabel + "</b> " + "" + "</p>");
        return renderOutputStart.concat(" <b><i>" + definitionDeleted + "</i></b>"
                + "</div>");
    }

    /**
     * Looks up the definition again by id to get its name, so it expects a definition that
     * getPDFRenderOutput already found.
     */
    private String createTableHtml(String vcfcpDefinitionId, String spaceFilter, String valueFilter, List<FieldInstanceModel> valueFilteredInstances) {
        String definitionName = EncodingService.htmlEscapeSpecialCharacters(fieldDefinitionService.getFieldDefinitionByDefinitionId(vcfcpDefinitionId).getName());
        String queryLabel = i18nResolver.getText("de.prilavik.confluence.managed-data-fields.macro-dialog.tab.label.newFieldQuery");
        String spaceFilterLabel = i18nResolver.getText("de.prilavik.confluence.managed-data-fields.query-viewer.spaceFilter");
        String valueFilterLabel = i18nResolver.getText("de.prilavik.confluence.managed-data-fields.query-viewer.valueFilter");

        // Working copy in which attribute ids found in instance data are replaced by labels during
        // the row loop.
        String valueFilterFormatted = valueFilter;
        // style
        String thStyle = "<th style=\"background-color: #f4f5f7;  padding: 7px 10px; text-align: left; " +
                "word-wrap: break-word; vertical-align: middle; text-align: center;  color: #7a869a; font-size: 12px;  font-weight: 600; line-height: 1.66666667\" >"; // table style
        String tdStyle = " <td style=\"border-bottom: 1px solid #dfe1e6;" +
                " border-top: 1px solid #dfe1e6; " +
                "word-wrap: break-word; padding: 7px 10px; text-align: left; " +
                "vertical-align: middle; display: table-cell;\" >"; //table style
        String trStyle = "<tr style=\"background: #fff;\">";

        String renderOutputStart = "<div style=\"padding: 10px; background-color: #f4f5f7; border:1px solid #c1c7d0; \">"; // header style

        renderOutputStart = renderOutputStart.concat(" <p><b>" + queryLabel + "</b> " + definitionName + "</p>");
        renderOutputStart = renderOutputStart.concat("<p><i>" + spaceFilterLabel + "</i>: " + EncodingService.htmlEscapeSpecialCharacters(spaceFilter) + "</p>");
        // With no matching instances, the header is closed at once with the value filter and a
        // no-results notice, and no table is emitted.
        if (valueFilteredInstances.size() < 1) {
            String noResults = i18nResolver.getText("de.prilavik.confluence.managed-data-fields.query-viewer.noMatchingInstances");
            renderOutputStart = renderOutputStart.concat("<p> <i>" + valueFilterLabel + "</i>: " + valueFilterFormatted + "</p>");
            renderOutputStart = renderOutputStart.concat("<p><b><i>");
            renderOutputStart = renderOutputStart.concat(noResults);
            renderOutputStart = renderOutputStart.concat("</i></b></p>");
            renderOutputStart = renderOutputStart.concat("</div>");
            return renderOutputStart;
        }

        String renderOutput = "<table style=\"border:1px solid #c1c7d0; border-collapse: collapse; width: 100%;\">";

        // table head
        renderOutput = renderOutput.concat("<thead style=\" border-bottom: 2px solid #dfe1e6;\"> " + trStyle);
        renderOutput = renderOutput.concat(thStyle + i18nResolver.getText("de.prilavik.confluence.managed-data-fields.query-viewer.page") + "</th>");
        // The space column reuses the space filter message text as its heading.
        renderOutput = renderOutput.concat(thStyle + i18nResolver.getText("de.prilavik.confluence.managed-data-fields.query-viewer.spaceFilter") + "</th>");
        renderOutput = renderOutput.concat(thStyle + definitionName + "</th>");

        renderOutput = renderOutput.concat("</tr> </thead> <tbody>");


        // one row per matching field instance
        for (FieldInstanceModel entry : valueFilteredInstances) {
            renderOutput = renderOutput.concat(trStyle);
            // The instance's page id is parsed as a long, and requireNonNull throws if the page no
            // longer exists. The same page is fetched again below for its space name.
            String pageName = Objects.requireNonNull(pageManager.getPage(Long.parseLong(entry.getPageid()))).getTitle();
            pageName = EncodingService.htmlEscapeSpecialCharacters(pageName);
            renderOutput = renderOutput.concat(tdStyle);
            renderOutput = renderOutput.concat(pageName);
            renderOutput = renderOutput.concat("</td>");
            String spaceName = Objects.requireNonNull(pageManager.getPage(Long.parseLong(entry.getPageid())))
                    .getSpace()
                    .getName();
            spaceName = EncodingService.htmlEscapeSpecialCharacters(spaceName);
            renderOutput = renderOutput.concat(tdStyle);
            renderOutput = renderOutput.concat(spaceName);
            renderOutput = renderOutput.concat("</td>");

            String entryValuesString = entry.getValue();
            JSONObject entryValuesObject = new JSONObject(entryValuesString);

            JSONArray dataAttributesArray = (JSONArray) entryValuesObject.get("dataAttributes");
            for (Object attr : dataAttributesArray) {
                if (attr instanceof JSONObject) {
                    String label = ((JSONObject) attr).getString("label");
                    label = EncodingService.htmlEscapeSpecialCharacters(label);
                    String id = ((JSONObject) attr).getString("vcfcpAttributeId");
                    // Replaces every occurrence of each attribute id in the value filter HTML with
                    // its escaped label, using the labels stored in this instance. The
                    // replacements accumulate across rows.
                    valueFilterFormatted = valueFilterFormatted.replace(id, label);
                }
            }


            int numAttributes = dataAttributesArray.length();
            // A single attribute is shown as its raw value-list text without brackets, so
            // ["a","b"] shows as "a","b" after escaping. Two or more attributes go into a nested
            // table.
            if (numAttributes < 2) { // one attribute
                JSONObject dataAttributesObj = (JSONObject) dataAttributesArray.get(0);
                String arrayAsString = dataAttributesObj.get("values").toString();
                String pureEntryValues = arrayAsString.substring(1, arrayAsString.length() - 1); // without '[' and ']' chars
                renderOutput = renderOutput.concat(tdStyle);
                pureEntryValues = EncodingService.htmlEscapeSpecialCharacters(pureEntryValues);
                renderOutput = renderOutput.concat(pureEntryValues);
            } else {  // multiple attributes
                // Plain cell, so only the nested table's own borders and spacing show.
                renderOutput = renderOutput.concat("<td>"); //no table style

                String attrRenderOutput = fieldInstancePdfRenderer.renderFieldInstancePdf(dataAttributesArray);
                renderOutput = renderOutput.concat(attrRenderOutput);
            }
            renderOutput = renderOutput.concat("</td></tr>");

        }
        // The final </div> closes the header box opened in renderOutputStart.
        renderOutput = renderOutput.concat(" </tbody> </table> </div>"); // table and div closing
        // The value filter paragraph is added only after the row loop, so it carries the labels
        // substituted from instance data.
        renderOutputStart = renderOutputStart.concat("<p> <i>" + valueFilterLabel + "</i>: " + valueFilterFormatted + "</p>");
        renderOutputStart = renderOutputStart.concat(renderOutput);

        return renderOutputStart;


    }

    /**
     * Collects every double-quoted substring, matching non-greedily so that "a","b" gives a and b,
     * and resolves each as a user key. With nothing quoted, the input comes back unchanged. If any
     * key has no user, the lookup throws NullPointerException and the whole input is returned
     * unchanged, so names appear only when every quoted item is a user.
     */
    private String extractUserNamesFromValueString(String originalValueString) {
        String patternString = "(\".*?\")";

        Pattern p = Pattern.compile(patternString);
        Matcher m = p.matcher(originalValueString);

        int matchCount = 0;

        List<String> possibleUserKeys = new ArrayList<>();
        while (m.find()) {
            matchCount++;
            possibleUserKeys.add(m.group(1).substring(1,m.group(1).length() - 1));
        }

        // return if no user keys are given
        if(matchCount == 0) {
            return originalValueString;
        }

        List<String> userNames = new ArrayList<>();
        for(String possibleUserKey: possibleUserKeys) {
            try {
                String username = getUserNameById(possibleUserKey);
                // Maps a full name that is literally "null" or "undefined" to "Unknown user".
                if (username.equals("null") || username.equals("undefined")) {
                    username = "Unknown user";
                }
                userNames.add(EncodingService.htmlEscapeSpecialCharacters(username));
            } catch (NullPointerException e) {
                // getExistingUserByKey returns null if the key does not match a user
                return originalValueString;
            }
        }
        return String.join(", ", userNames);
    }

    private String getUserNameById(String id) {
        UserKey userkey = new UserKey(id);
        // Unlike the helper in FieldInstancePdfRenderer, this dereferences the result directly. A
        // key without a user therefore raises NullPointerException, which
        // extractUserNamesFromValueString catches.
        return userAccessor.getExistingUserByKey(userkey).getFullName();
    }
}
