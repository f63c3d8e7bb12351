/*
 * Stores field definitions and field instances through ActiveObjects and keeps the matching
 * Confluence page macros in step with them. A definition is saved as a tree of three entity types:
 * the definition row, its DataAttribute rows, and each attribute's PredefinedValue rows. Creation
 * saves the parent before its children so each child can point at it, and every delete removes
 * children before their parents. Updating a definition deletes the whole tree, rebuilds it through
 * addFieldDefinition, then searches every page using the instance or query macro and rewrites that
 * macro's parameters. Saving an instance syncs its value against its definition's model and copies
 * the value into its macro's fallback parameter.
 */
package de.prilavik.confluence.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.search.v2.query.MacroUsageQuery;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import de.prilavik.confluence.ao.DataAttribute;
import de.prilavik.confluence.ao.FieldDefinition;
import de.prilavik.confluence.ao.FieldInstance;
import de.prilavik.confluence.ao.PredefinedValue;
import de.prilavik.confluence.model.MacroNamesEnum;
import de.prilavik.confluence.model.MacroParamsEnum;
import de.prilavik.confluence.rest.DataAttributeModel;
import de.prilavik.confluence.rest.FieldDefinitionModel;
import de.prilavik.confluence.rest.FieldInstanceModel;
import de.prilavik.confluence.rest.PredefinedValueModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the {@link FieldDefinitionService}
 *
 */
public class FieldDefinitionServiceImpl implements FieldDefinitionService {

    private static final Logger LOGGER = LoggerFactory.getLogger(FieldDefinitionServiceImpl.class);

    /**
     * Backs every read, create, save and delete of the four entity types; the constructor rejects
     * a null value with a NullPointerException.
     */
    private final ActiveObjects ao;
    /**
     * Used only to filter instances by the current user's view permission on their page.
     */
    private final PermissionManager permissionManager;
    /**
     * Turns page ids and space/title pairs into pages and saves rewritten page bodies; it is also
     * handed to MacroUpdaterFactory.
     */
    private final PageManager pageManager;
    /**
     * Runs the paged macro-usage searches in doSearch.
     */
    private final SearchManager searchManager;
    /**
     * Rewrites macro definitions inside page bodies, both here and through MacroUpdaterFactory.
     */
    private final XhtmlContent xhtmlContent;

    public FieldDefinitionServiceImpl(
            final ActiveObjects ao, final PermissionManager permissionManager, final PageManager pageManager, final SearchManager searchManager,
            final XhtmlContent xhtmlContent) {
        // Only ao is null-checked; the other collaborators are stored as given, so a null one
        // fails only when it is first used.
        this.ao = Preconditions.checkNotNull(ao, "Active Objects Null @FieldDefinitionServiceImpl constructor");
        this.permissionManager = permissionManager;
        this.pageManager = pageManager;
        this.searchManager = searchManager;
        this.xhtmlContent = xhtmlContent;
    }

    /* #######################################
     * ########## Add Methods #################
     * #######################################
     */

    /**
     * Add a new FieldDefinition
     */
    @Override
    public FieldDefinition addFieldDefinition(final FieldDefinitionModel fieldDefinitionModel) {
        // save the FieldDefinition to the Database first...
        final FieldDefinition fieldDefinitionEntity = ao.create(FieldDefinition.class);
        // Fields are copied one-to-one from the client model, and nothing looks for an existing
        // row with the same definition id, so calling this twice with one model stores two
        // definitions.
        fieldDefinitionEntity.setVcfcpDefinitionId(fieldDefinitionModel.getVcfcpDefinitionId());
        fieldDefinitionEntity.setVcfcpType(fieldDefinitionModel.getVcfcpType());
        fieldDefinitionEntity.setName(fieldDefinitionModel.getName());
        fieldDefinitionEntity.setDescription(fieldDefinitionModel.getDescription());
        fieldDefinitionEntity.setDisplayModeConfluencePage(fieldDefinitionModel.getDisplayModeConfluencePage());
        fieldDefinitionEntity.setDisplayModeBpmnModeler(fieldDefinitionModel.getDisplayModeBpmnModeler());
        // Saved before any child is created because each DataAttribute below is linked to this
        // entity through setFieldDefinition.
        fieldDefinitionEntity.save();

        // Check and then save all subelements coming from the Client to the Database
        if (fieldDefinitionModel.getDataAttributes().size() > 0) {
            // save the child DataAttributes
            for (final DataAttributeModel dataAttributeModel : fieldDefinitionModel.getDataAttributes()) {
                // Each attribute is created, linked to the saved definition and saved before its
                // values, so the PredefinedValue rows can point at it. The size checks need
                // non-null lists; an empty list just skips the loop.
                final DataAttribute dataAttributeEntity = ao.create(DataAttribute.class);
                dataAttributeEntity.setVcfcpAttributeId(dataAttributeModel.getVcfcpAttributeId());
                dataAttributeEntity.setType(dataAttributeModel.getType());
                dataAttributeEntity.setLabel(dataAttributeModel.getLabel());
                dataAttributeEntity.setOrderIndex(dataAttributeModel.getOrderIndex());
                dataAttributeEntity.setDescription(dataAttributeModel.getDescription());
                dataAttributeEntity.setFieldDefinition(fieldDefinitionEntity);
                dataAttributeEntity.save();
                if (dataAttributeModel.getPredefinedValues().size() > 0) {
                    // save the child PredefinedValues
                    for (final PredefinedValueModel predefinedValueModel : dataAttributeModel
                            .getPredefinedValues()) {
                        // orderIndex is stored as received; nothing here renumbers values or
                        // checks for duplicate indices.
                        final PredefinedValue predefinedValueEntity = ao.create(PredefinedValue.class);
                        predefinedValueEntity.setType(predefinedValueModel.getType());
                        predefinedValueEntity.setValue(predefinedValueModel.getValue());
                        predefinedValueEntity.setOrderIndex(predefinedValueModel.getOrderIndex());
                        predefinedValueEntity.setDataAttribute(dataAttributeEntity);
                        predefinedValueEntity.save();
                    }
                }

            }
        }

        // Returns the saved parent entity; its children are reachable through its relationship
        // getters.
        return fieldDefinitionEntity;
    }

    /**
     * Add a new FieldInstance or update an existing one. Checks the vcfcpInstanceId to decide if an existing FieldInstance should be updated
     * or a new FieldInstance should be created. If you want to explicitly update or create check with
     * {@link #getFieldInstanceVcfcpInstanceId(String)}
     */
    @Override
    public FieldInstance addOrUpdateFieldInstance(final FieldInstanceModel fieldInstanceModel) {
        // Check in the Database if the Instance already exists
        final Query query = Query.select().where("VCFCP_INSTANCE_ID = ?", fieldInstanceModel.getVcfcpInstanceId());
        // Exactly one match means update and no match means create; two or more rows with the same
        // instance id make the method return null without writing anything.
        final FieldInstance[] fieldInstancesResult = ao.find(FieldInstance.class, query);
        final FieldInstance fieldInstanceEntity;

        // If it does exist already update otherwise create new one
        if (fieldInstancesResult != null && fieldInstancesResult.length == 1) {
            fieldInstanceEntity = fieldInstancesResult[0];
        } else if (fieldInstancesResult != null && fieldInstancesResult.length == 0) {
            // The instance id is passed as a DBParam at creation. The definition id is written
            // only for new rows, so an existing instance keeps its stored definition id even if
            // the model carries another.
            fieldInstanceEntity = ao.create(FieldInstance.class, new DBParam("VCFCP_INSTANCE_ID", fieldInstanceModel.getVcfcpInstanceId()));
            fieldInstanceEntity.setVcfcpDefinitionId(fieldInstanceModel.getVcfcpDefinitionId());
        } else {
            return null;
        }

        // These four fields are overwritten on both the update and the create path; the value set
        // here is the raw client value and may be replaced by the sync step below.
        fieldInstanceEntity.setValue(fieldInstanceModel.getValue());
        fieldInstanceEntity.setMacroid(fieldInstanceModel.getMacroid());
        fieldInstanceEntity.setPageid(fieldInstanceModel.getPageid());
        fieldInstanceEntity.setVbcpModelId(fieldInstanceModel.getVbcpModelId());

        // Update the fieldInstanceEntity with synced value string
        final Query definitionQuery = Query.select().where("VCFCP_DEFINITION_ID = ?", fieldInstanceModel.getVcfcpDefinitionId());
        // The lookup uses the model's definition id. With exactly one match the value string is
        // synced against that definition's model; with zero or several matches the client value is
        // saved unchanged.
        final FieldDefinition[] fieldDefinitionResult = ao.find(FieldDefinition.class, definitionQuery);

        if (fieldDefinitionResult != null && fieldDefinitionResult.length == 1) {
            final FieldDefinition fieldDefinition = fieldDefinitionResult[0];
            final FieldDefinitionModel fdModel = convertFieldDefinitionEntityToModel(fieldDefinition);
            final String updatedValueString =
                    InstanceValueStringService.syncInstanceValueStringWithDefinition(fieldInstanceEntity.getValue(), fdModel);
            fieldInstanceEntity.setValue(updatedValueString);
        }

        // Saved before the macro update so the model converted below carries the synced value.
        fieldInstanceEntity.save();

        // The following code iterates through the forms Macros's and updates their fallbackvalue parameter to the newly saved fields value
        final MacroUpdaterFactory macroUpdaterFactory = new MacroUpdaterFactory(pageManager, xhtmlContent);
        // Built from the entity rather than the incoming model, so the fallback parameter gets the
        // synced value and not the raw client value.
        final FieldInstanceModel updatedModel = convertFieldInstanceEntityToModel(fieldInstanceEntity);
        final Map<String, String> paramValues = new HashMap<String, String>();

        // The value passes through EncodingService in its "encode" mode before it becomes a macro
        // parameter.
        paramValues.put(MacroParamsEnum.FALLBACK_VALUE.asString(),
                EncodingService.customStringEncoding("encode", updatedModel.getValue()));
        // Writes the map into the field instance macro that the model identifies; the fallback
        // value is the only parameter in it.
        macroUpdaterFactory.setMacroParametersOfFieldInstanceMacro(updatedModel, paramValues);

        return fieldInstanceEntity;
    }

    /* #######################################
     * ########## Getter Methods #############
     * #######################################
     */

    /**
     * Return all existing FieldDefinitions
     */
    @Override
    public List<FieldDefinition> getAllFieldDefinitions() {
        // The ActiveObjects array is copied into a mutable list; entities are returned here, not
        // models.
        return Lists.newArrayList(ao.find(FieldDefinition.class));
    }

    /**
     * Return all existing FieldInstances
     */
    @Override
    public List<FieldInstanceModel> getAllFieldInstances() {
        // Every instance is converted with no permission filter, unlike
        // getAllFieldInstancesOfDefinitionId.
        final List<FieldInstance> fieldInstanceEntities = Lists.newArrayList(ao.find(FieldInstance.class));
        final List<FieldInstanceModel> fieldInstanceModels = new ArrayList<FieldInstanceModel>();

        for (final FieldInstance entity : fieldInstanceEntities) {
            fieldInstanceModels.add(convertFieldInstanceEntityToModel(entity));
        }

        return fieldInstanceModels;
    }

    /**
     * Return all FieldInstances of a specific Definition that the current user may view
     */
    @Override
    public List<FieldInstanceModel> getAllFieldInstancesOfDefinitionId(final String definitionId) {
        // The user is read from the current thread and passed to hasPermission as is, including
        // when no user is logged in.
        final ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();
        final Query query = Query.select().where("VCFCP_DEFINITION_ID = ?", definitionId);
        final List<FieldInstance> fieldInstanceEntities = Lists.newArrayList(ao.find(FieldInstance.class, query));
        final List<FieldInstanceModel> fieldInstanceModels = new ArrayList<FieldInstanceModel>();

        for (final FieldInstance entity : fieldInstanceEntities) {

            // Stored page ids are strings, so each is parsed to a long; a non-numeric id throws
            // NumberFormatException and ends the whole call.
            final AbstractPage page = pageManager.getAbstractPage(Long.parseLong(entity.getPageid()));
            // Instances on pages the user cannot view are left out without notice, so the result
            // can be shorter than the number of matching rows.
            final boolean hasViewPermission = permissionManager.hasPermission(currentUser, Permission.VIEW, page);
            if (hasViewPermission) {
                fieldInstanceModels.add(convertFieldInstanceEntityToModel(entity));
            }
        }

        return fieldInstanceModels;
    }

    /**
     * Return all FieldInstances of a specific Confluence Page
     */
    @Override
    public List<FieldInstanceModel> getAllFieldInstancesOfPageId(final String pageid) {
        // No permission check here; every instance whose PAGEID equals the argument is returned.
        final Query query = Query.select().where("PAGEID = ?", pageid);
        final List<FieldInstance> fieldInstanceEntities = Lists.newArrayList(ao.find(FieldInstance.class, query));
        final List<FieldInstanceModel> fieldInstanceModels = new ArrayList<FieldInstanceModel>();

        for (final FieldInstance entity : fieldInstanceEntities) {
            fieldInstanceModels.add(convertFieldInstanceEntityToModel(entity));
        }

        return fieldInstanceModels;
    }

    /**
     * Return the FieldDefinition with a specific name
     */
    @Override
    public FieldDefinition getFieldDefinitionByName(final String name) {
        final Query query = Query.select().where("NAME = ?", name);
        final FieldDefinition[] fieldDefinitionsResult = ao.find(FieldDefinition.class, query);

        // If several definitions share the name, the first row the database returns wins; an empty
        // result gives null.
        if (fieldDefinitionsResult != null && fieldDefinitionsResult.length != 0) {
            return fieldDefinitionsResult[0];
        }

        return null;
    }

    /**
     * Return the FieldDefinition with a specific definitionId
     */
    @Override
    public FieldDefinition getFieldDefinitionByDefinitionId(final String id) {
        // Same first-match rule as the name lookup; null when no definition has the id.
        final Query query = Query.select().where("VCFCP_DEFINITION_ID = ?", id);
        final FieldDefinition[] fieldDefinitionsResult = ao.find(FieldDefinition.class, query);

        if (fieldDefinitionsResult != null && fieldDefinitionsResult.length != 0) {
            return fieldDefinitionsResult[0];
        }

        return null;
    }

    /**
     * Return a fieldInstance based on it's assigned macroId
     *
     * @param macroid The macro id
     * @return FieldInstance object or null
     */
    @Override
    public FieldInstance getFieldInstanceByMacroId(final String macroid) {
        // First match or null; no uniqueness of the macro id is checked.
        final Query query = Query.select().where("MACROID = ?", macroid);
        final FieldInstance[] fieldInstancesResult = ao.find(FieldInstance.class, query);

        if (fieldInstancesResult != null && fieldInstancesResult.length > 0) {
            return fieldInstancesResult[0];
        }

        return null;
    }

    /**
     * Return a fieldInstance based on it's assigned vcfcpInstance
     *
     * @param instance_id The vcfcp instance id
     * @return FieldInstance object or null
     */
    @Override
    public FieldInstance getFieldInstanceVcfcpInstanceId(final String instance_id) {

        // First match or null, whereas addOrUpdateFieldInstance queries the same column but
        // requires exactly one match.
        final Query query = Query.select().where("VCFCP_INSTANCE_ID = ?", instance_id);
        final FieldInstance[] fieldInstancesResult = ao.find(FieldInstance.class, query);

        if (fieldInstancesResult != null && fieldInstancesResult.length > 0) {
            return fieldInstancesResult[0];
        }

        return null;
    }

    /**
     * Update a specific existing FieldDefinition
     * The newVersion parameter should contain the best current information of the fieldDefinition without taking into account
     * if that data is already in the database or not.
     */
    @Override
    public FieldDefinition updateFieldDefinition(
            final FieldDefinitionModel newVersion) {

        // Replaces the definition as a whole instead of editing rows in place: the old tree is
        // deleted and addFieldDefinition builds a new one from newVersion, so attributes and
        // values absent from newVersion are gone afterwards.
        final Query query = Query.select().where("VCFCP_DEFINITION_ID = ?", newVersion.getVcfcpDefinitionId());
        final FieldDefinition[] fieldDefinitionToEditResult = ao.find(FieldDefinition.class, query);

        // Zero rows or several rows with the id return null and change nothing.
        if (fieldDefinitionToEditResult != null && fieldDefinitionToEditResult.length == 1) {
            final FieldDefinition definitionToEditEntity = fieldDefinitionToEditResult[0];

            // Delete the old Definition
            // First clear out all the DataAttributes and PredefinedValues connected to it
            final DataAttribute[] attributesOfOldEntity = definitionToEditEntity.getDataAttributes();
            // Values go before their attribute and attributes before the definition, so no
            // remaining row references a deleted parent.
            if (attributesOfOldEntity.length > 0) {
                for (final DataAttribute definitionAttribute : attributesOfOldEntity) {
                    final PredefinedValue[] predefinedValuesOfOldAttribtue = definitionAttribute.getPredefinedValues();
                    if (predefinedValuesOfOldAttribtue.length > 0) {
                        for (final PredefinedValue predefinedValue : predefinedValuesOfOldAttribtue) {
                            ao.delete(predefinedValue);
                        }
                    }
                    ao.delete(definitionAttribute);
                }
            }

            // Delete the fieldDefinition after the PredefinedValues and DataAttributes have been cleared out
            ao.delete(definitionToEditEntity);

            // Add the new fieldDefinition
            final FieldDefinition newUpdatedDefinitionEntity = addFieldDefinition(newVersion);

            // The following part makes sure that all pages with the necessary macros have their macro parameters updated
            final List<String> macroNames = Arrays.asList(
                    MacroNamesEnum.FIELD_INSTANCE_MACRO.getMacroName(),
                    MacroNamesEnum.FIELD_QUERY_MACRO.getMacroName());

            // Each macro name is searched on its own, so a page using both macros appears twice in
            // the list and is rewritten once per occurrence.
            final List<SearchResult> searchResults = findAbstractPagesContainingMacro(macroNames);
            for (final SearchResult result : searchResults) {

                // Pages are fetched again by space key and display title; if that pair resolves to
                // no page, the result is skipped.
                final Page page = pageManager.getPage(result.getSpaceKey(), result.getDisplayTitle());
                if (page != null) {
                    final PageContext pageContext = new PageContext(page);
                    // The conversion context is bound to the page and supplies the entity whose
                    // body is rewritten and saved.
                    final ConversionContext conversionContext = new DefaultConversionContext(pageContext);
                    final ContentEntityObject ceo = conversionContext.getEntity();

                    // We will change the current body and then update it on the appropriate page on confluence
                    try {

                        // The fallback updater receives this service and newVersion, so macro
                        // parameters are recomputed against the new definition.
                        final String newBody = xhtmlContent.updateMacroDefinitions(ceo.getBodyAsString(), conversionContext,
                                MacroUpdaterFactory.getFallbackParamUpdater(this, newVersion));
                        ceo.setBodyAsString(newBody);

                        // Saving with notifications and events suppressed and the last modifier
                        // kept keeps this bulk rewrite from looking like a user edit to watchers
                        // or listeners.
                        final DefaultSaveContext saveContext = new DefaultSaveContext.Builder()
                                .suppressNotifications(true)
                                .updateLastModifier(false) // Keep the last modifier of the page unchanged
                                .suppressEvents(true) // Don't trigger listeners
                                .build();

                        pageManager.saveContentEntity(ceo, saveContext);

                    } catch (final XhtmlException e) {
                        // A page whose body cannot be processed is skipped after printing the
                        // trace; the loop continues with the other pages.
                        e.printStackTrace();
                    }
                }
            }

            // Returns the newly created entity, which has its own new primary key, not the deleted
            // one's.
            return newUpdatedDefinitionEntity;
        }

        return null;
    }

    /**
     * Given a list of macro names,
     * return all the pages that contain one of those macros.
     */
    private List<SearchResult> findAbstractPagesContainingMacro(final List<String> pluginMacros) {
        // Results for each macro name are appended in turn, each search starting at index 0 with
        // batches of 500; the returned copy cannot be modified.
        final List<SearchResult> allResults = new ArrayList<SearchResult>();
        for (final String macroName : pluginMacros) {
            doSearch(macroName, 0, 500, allResults);
        }

        return ImmutableList.copyOf(allResults);
    }

    /**
     * Given a macro name, startIndex and limit, populate result with a batched result set.
     */
    private void doSearch(final String macroName, final int startIndex, final int limit, final List<SearchResult> allResults) {
        // No space or content type filter is passed, so the search covers all content using the
        // macro, in a window of limit results from startIndex.
        final ISearch search = new ContentSearch(new MacroUsageQuery(macroName), null, null, startIndex, limit);
        final SearchResults searchResults;

        try {
            searchResults = searchManager.search(search);
        } catch (final InvalidSearchException e) {
            // A rejected search becomes an unchecked exception that propagates out of
            // updateFieldDefinition, after the definition rows have already been replaced.
            throw new RuntimeException("Error searching for pages containing the Forms for Confluence macros", e);
        }

        allResults.addAll(searchResults.getAll());

        // Recurses while unfiltered hits remain past this window. With 1200 hits and limit 500 the
        // windows start at 0, 500 and 1000; at 1000 the test 1200 > 1500 is false, so three
        // searches run.
        if (searchResults.getUnfilteredResultsCount() > (startIndex + limit)) {
            doSearch(macroName, startIndex + limit, limit, allResults);
        }
    }

    /**
     * Update one specific FieldInstance with a new JSONvalue from the client.
     */
    @Override
    public FieldInstance updateSelectedValuesOfFieldInstanceByMacroId(final String macroid, final String JSONvalue) {
        // Unlike addOrUpdateFieldInstance, the JSON value is stored exactly as given: there is no
        // definition sync and no macro fallback update.
        final Query query = Query.select().where("MACROID = ?", macroid);
        final FieldInstance[] fieldInstancesResult = ao.find(FieldInstance.class, query);

        if (fieldInstancesResult != null && fieldInstancesResult.length > 0) {
            final FieldInstance fieldInstance = fieldInstancesResult[0];

            fieldInstance.setValue(JSONvalue);
            fieldInstance.save();

            return fieldInstance;
        }

        return null;
    }

    /**
     * Set the MacroId attribute of a FieldInstance fetched by it's VcfcpInstanceId.
     */
    @Override
    public FieldInstance setMacroIdOfFieldInstanceByVcfcpInstanceId(final String vcfcpInstanceId, final String macroid) {
        // Only the first instance with the id is changed; null is returned when none exists.
        final Query query = Query.select().where("VCFCP_INSTANCE_ID = ?", vcfcpInstanceId);
        final FieldInstance[] fieldInstancesResult = ao.find(FieldInstance.class, query);

        // TODO: Check if this works and check that there are no security holes
        if (fieldInstancesResult.length > 0 && fieldInstancesResult[0] != null) {
            fieldInstancesResult[0].setMacroid(macroid);
            fieldInstancesResult[0].save();
            return fieldInstancesResult[0];
        }

        return null;
    }

    /* #######################################
     * ########## Conversion Methods ##########
     * #######################################
     */

    /**
     * Take a definition from the database and convert it to a definition model that can be transfered across the REST API easily and that also
     * includes all the necessary data for the client
     */
    @Override
    public FieldDefinitionModel convertFieldDefinitionEntityToModel(final FieldDefinition fieldDefinitionEntity) {
        // Child lists are always created, so a definition without attributes, or an attribute
        // without values, yields an empty list rather than null.
        final List<DataAttributeModel> dataAttributeModels = new ArrayList<DataAttributeModel>();
        final DataAttribute[] dataAttributeEntities = fieldDefinitionEntity.getDataAttributes();

        if (dataAttributeEntities != null && dataAttributeEntities.length > 0) {
            for (final DataAttribute dataAttributeEntity : dataAttributeEntities) {

                final List<PredefinedValueModel> predefinedValueModels = new ArrayList<PredefinedValueModel>();
                final PredefinedValue[] predefinedValueEntities = dataAttributeEntity.getPredefinedValues();

                if (predefinedValueEntities != null && predefinedValueEntities.length > 0) {
                    // Models keep the order of the entity arrays; orderIndex is copied, but
                    // nothing here sorts by it.
                    for (final PredefinedValue predefinedValueEntity : predefinedValueEntities) {

                        predefinedValueModels.add(new PredefinedValueModel(
                                predefinedValueEntity.getType(),
                                predefinedValueEntity.getValue(),
                                predefinedValueEntity.getOrderIndex()));
                    }
                }

                dataAttributeModels.add(new DataAttributeModel(
                        dataAttributeEntity.getVcfcpAttributeId(),
                        dataAttributeEntity.getType(),
                        dataAttributeEntity.getLabel(),
                        dataAttributeEntity.getOrderIndex(),
                        dataAttributeEntity.getDescription(),
                        predefinedValueModels));
            }
        }

        return new FieldDefinitionModel(
                fieldDefinitionEntity.getVcfcpDefinitionId(),
                fieldDefinitionEntity.getVcfcpType(),
                fieldDefinitionEntity.getName(),
                fieldDefinitionEntity.getDescription(),
                fieldDefinitionEntity.getDisplayModeConfluencePage(),
                fieldDefinitionEntity.getDisplayModeBpmnModeler(),
                dataAttributeModels
                );
    }

    /**
     * Convert a fieldInstance from the database to one that can be transfered to the client via the REST API
     */
    @Override
    public FieldInstanceModel convertFieldInstanceEntityToModel(final FieldInstance fieldInstanceEntity) {
        // The constructor takes instance id, definition id, page id, macro id, model id and value,
        // in that order.
        return new FieldInstanceModel(
                fieldInstanceEntity.getVcfcpInstanceId(),
                fieldInstanceEntity.getVcfcpDefinitionId(),
                fieldInstanceEntity.getPageid(),
                fieldInstanceEntity.getMacroid(),
                fieldInstanceEntity.getVbcpModelId(),
                fieldInstanceEntity.getValue()
                );
    }

    /* #######################################
     * ########## Delete Methods ##############
     * #######################################
     */

    /**
     * Delete a specific FieldDefinition by its name or, if the argument starts with "vcfcpDefinitionId", by its definitionId
     */
    @Override
    public void deleteFieldDefinitionByNameOrId(final String name) {
        Query query;

        // An argument with this prefix is matched whole as a definition id, e.g.
        // "vcfcpDefinitionId-7" queries VCFCP_DEFINITION_ID; any other string, e.g. "Budget", is
        // matched against NAME.
        if (name.startsWith("vcfcpDefinitionId")) {
            query = Query.select().where("VCFCP_DEFINITION_ID = ?", name);
        } else {
            query = Query.select().where("NAME = ?", name);
        }

        final FieldDefinition[] fieldDefinitionsResult = ao.find(FieldDefinition.class, query);

        // Only the first match is deleted, together with its attributes and values in child-first
        // order; other definitions with the same name stay.
        if (fieldDefinitionsResult.length > 0 && fieldDefinitionsResult[0] != null) {

            final FieldDefinition fieldDefinitionEntity = fieldDefinitionsResult[0];
            final DataAttribute[] dataAttributeEntities = fieldDefinitionEntity.getDataAttributes();

            if (dataAttributeEntities != null && dataAttributeEntities.length != 0) {
                for (final DataAttribute dataAttributeEntity : dataAttributeEntities) {

                    final PredefinedValue[] predefinedValueEntities = dataAttributeEntity.getPredefinedValues();

                    if (predefinedValueEntities != null && predefinedValueEntities.length != 0) {
                        for (final PredefinedValue predefinedValueEntity : predefinedValueEntities) {
                            ao.delete(predefinedValueEntity);
                        }
                    }

                    ao.delete(dataAttributeEntity);

                }
            }

            ao.delete(fieldDefinitionEntity);
        }
    }

    /**
     * Delete a specific FieldInstance by it's macroId
     */
    @Override
    public void deleteFieldInstanceByMacroId(final String macroid) {
        final Query query = Query.select().where("MACROID = ?", macroid);
        final FieldInstance[] fieldInstanceResult = ao.find(FieldInstance.class, query);

        if (fieldInstanceResult.length > 0 && fieldInstanceResult[0] != null) {
            // Instances have no child rows here, so one delete is enough; only the first match is
            // removed and a missing macro id does nothing.
            ao.delete(fieldInstanceResult[0]);
        }
    }

    /**
     * Delete a specific FieldInstance by it's vcfcpInstanceId
     *
     */
    @Override
    public void deleteFieldInstanceByInstanceId(final String instanceId) {
        final Query query = Query.select().where("VCFCP_INSTANCE_ID = ?", instanceId);
        final FieldInstance[] fieldInstanceResult = ao.find(FieldInstance.class, query);

        if (fieldInstanceResult.length > 0 && fieldInstanceResult[0] != null) {
            // Only the first instance with the id is removed; a missing id does nothing.
            ao.delete(fieldInstanceResult[0]);
        }
    }

    /**
     * Delete all existing FieldDefinitions
     */
    @Override
    public void deleteAllFieldDefinitions() {
        // All three tables are read before any delete, then emptied in order: values first,
        // attributes next and definitions last, the same child-first order used in the other
        // deletes.
        final FieldDefinition[] fieldDefinitions = ao.find(FieldDefinition.class);
        final DataAttribute[] dataAttributes = ao.find(DataAttribute.class);
        final PredefinedValue[] predefinedValues = ao.find(PredefinedValue.class);

        for (final PredefinedValue predefinedValueEntity : predefinedValues) {
            ao.delete(predefinedValueEntity);
        }
        for (final DataAttribute dataAttributeEntity : dataAttributes) {
            ao.delete(dataAttributeEntity);
        }
        for (final FieldDefinition definitionEntity : fieldDefinitions) {
            ao.delete(definitionEntity);
        }
    }

    /**
     * Delete all existing FieldInstances
     */
    @Override
    public void deleteAllFieldInstances() {
        // Removes each instance row one at a time; page macros that refer to those instances are
        // not touched.
        final FieldInstance[] fieldInstancesResult = ao.find(FieldInstance.class);

        for (final FieldInstance fieldInstancesEntity : fieldInstancesResult) {
            ao.delete(fieldInstancesEntity);
        }
    }

}
