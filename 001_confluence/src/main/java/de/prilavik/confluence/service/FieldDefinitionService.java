package de.prilavik.confluence.service;

import de.prilavik.confluence.ao.FieldDefinition;
import de.prilavik.confluence.ao.FieldInstance;
import de.prilavik.confluence.rest.FieldDefinitionModel;
import de.prilavik.confluence.rest.FieldInstanceModel;

import java.util.List;

/**
 * This service stores field definitions and the field instances placed on pages by the
 * field-instance macro. All ids, including page ids, are passed as strings. A field instance can
 * be looked up by its vcfcpInstanceId (the macro's own parameter) or by its macroId, and there is
 * a delete method for each. addOrUpdateFieldInstance works as an upsert keyed by vcfcpInstanceId.
 * getAllFieldInstancesOfPageId must return an empty list, never null, because the page event
 * listeners loop over its result without checking. The instance list getters return models, while
 * the definition list getter returns entities, so callers convert single entities with the convert
 * methods as needed. deleteFieldDefinitionByNameOrId takes one string that may be either a name or
 * an id.
 */
public interface FieldDefinitionService {
    // FieldDefinition CRUD methods

    /**
     * Adds a new FieldDefinition to the database.
     *
     * @param fieldDefinitionModel The FieldDefinitionModel representing the FieldDefinition to be added.
     * @return The newly added FieldDefinition.
     */
    FieldDefinition addFieldDefinition(FieldDefinitionModel fieldDefinitionModel);

    //Gets the FieldDefinition with the given name.
    FieldDefinition getFieldDefinitionByName(String name);

    /**
     * Gets the FieldDefinition with the given ID.
     *
     * @param definitionId The ID of the FieldDefinition to retrieve.
     * @return The FieldDefinition with the given ID, or null if no FieldDefinition with that ID exists.
     */
    FieldDefinition getFieldDefinitionByDefinitionId(String definitionId);

    /**
     * Updates an existing FieldDefinition in the database.
     *
     * @param fieldDefinitionModel The FieldDefinitionModel representing the FieldDefinition to be updated.
     * @return The updated FieldDefinition.
     */
    FieldDefinition updateFieldDefinition(FieldDefinitionModel fieldDefinitionModel);
    /**
     * Deletes the FieldDefinition with the given target.
     *
     * @param target The name or ID of the FieldDefinition to delete.
     */
    void deleteFieldDefinitionByNameOrId(String target);
    /**
     * Deletes all FieldDefinitions from the database.
     */
    void deleteAllFieldDefinitions();
    /**
     * Gets all FieldDefinitions from the database.
     *
     * @return A list of all FieldDefinitions.
     */
    List<FieldDefinition> getAllFieldDefinitions();
    /**
     * Converts the given FieldDefinition to a FieldDefinitionModel.
     *
     * @param fieldDefinition The FieldDefinition to be converted.
     * @return The converted FieldDefinitionModel.
     */
    FieldDefinitionModel convertFieldDefinitionEntityToModel(FieldDefinition fieldDefinition);

    // FieldInstance CRUD methods

    /**
     * Adds or updates a FieldInstance in the database. Returns an updated Instance if there already is one with the given VcfcpInstanceId
     *
     * @param fieldInstanceModel The FieldInstanceModel representing the FieldInstance to add or update.
     * @return The added or updated FieldInstance.
     */
    FieldInstance addOrUpdateFieldInstance(FieldInstanceModel fieldInstanceModel);


    //Gets the FieldInstance with the given VcfcpInstanceId.
    FieldInstance getFieldInstanceVcfcpInstanceId(String vcfcpInstanceId);

    /**
     * Gets the FieldInstance with the given macroId.
     *
     * @param macroId The ID of the field instance macro to retrieve.
     * @return The FieldInstance with the given macroId, or null if no FieldInstance with that macroId exists.
     */
    FieldInstance getFieldInstanceByMacroId(String macroId);

    //Gets all FieldInstances from the database.
    List<FieldInstanceModel> getAllFieldInstances();
    //Gets all FieldInstances associated with the given FieldDefinitionId.
    List<FieldInstanceModel> getAllFieldInstancesOfDefinitionId(String fieldDefinitionId);


    /**
     * Gets all FieldInstances associated with the given PageId.
     *
     * @param pageId The ID of the page whose FieldInstances to retrieve.
     * @return A list of all FieldInstances associated with the given PageId, or an empty list if no FieldInstances are associated with that PageId.
     */
    List<FieldInstanceModel> getAllFieldInstancesOfPageId(String pageId);

    /**
     * Updates the selected values of the FieldInstance with the given macroId.
     *
     * @param macroId The ID of the field instance macro whose selected values to update.
     * @param selectedValues The new selected values for the FieldInstance.
     * @return The updated FieldInstance.
     */
    FieldInstance updateSelectedValuesOfFieldInstanceByMacroId(final String macroId, final String selectedValues);

    /**
     * Sets the macroId of the FieldInstance with the given vcfcpInstanceId.
     *
     * @param vcfcpInstanceId The ID of the field instance to update.
     * @param macroId The new macroId for the FieldInstance.
     * @return The updated FieldInstance.
     */
    FieldInstance setMacroIdOfFieldInstanceByVcfcpInstanceId(final String vcfcpInstanceId, final String macroId);

    /**
     * Converts the given FieldInstance to a FieldInstanceModel.
     *
     * @param fieldInstance The FieldInstance to be converted.
     * @return The converted FieldInstanceModel.
     */
    FieldInstanceModel convertFieldInstanceEntityToModel(FieldInstance fieldInstance);

    /**
     * Deletes the FieldInstance with the given macroId.
     *
     * @param target The macro id of the FieldInstance to delete.
     */
    void deleteFieldInstanceByMacroId(String target);
    /**
     * Deletes the FieldInstance with the given VcfcpInstanceId.
     *
     * @param instanceId The ID of the FieldInstance to delete.
     */
    void deleteFieldInstanceByInstanceId(String instanceId);
    /**
     * Deletes all FieldInstances from the database.
     */
    void deleteAllFieldInstances();
}
