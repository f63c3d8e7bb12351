/*
 * Merges the JSON value stored for a field instance with the current field definition and returns
 * the merged value as JSON. Definition attributes come first, in definition order, carrying the
 * instance's values for the same vcfcpAttributeId. Instance attributes the definition no longer
 * has are appended after them, flagged outdated, when they still hold a non-blank value.
 * Attributes are matched only by vcfcpAttributeId.
 */
package de.prilavik.confluence.service;

import com.google.gson.Gson;

import de.prilavik.confluence.rest.DataAttributeModel;
import de.prilavik.confluence.rest.FieldDefinitionModel;
import de.prilavik.confluence.rest.FieldInstanceValueModel;
import de.prilavik.confluence.rest.PredefinedValueModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InstanceValueStringService {
    public static String syncInstanceValueStringWithDefinition(String instanceValueString, FieldDefinitionModel fieldDefinitionModel) {

        Gson GSON = new Gson();
        FieldInstanceValueModel currentInstanceValueObject = GSON.fromJson(instanceValueString, FieldInstanceValueModel.class);
        FieldInstanceValueModel updatedInstanceValueObject = new FieldInstanceValueModel();

        List<DataAttributeModel> fieldDefinitionAttributes = fieldDefinitionModel.getDataAttributes();
        List<DataAttributeModel> othersAttributes = currentInstanceValueObject.getDataAttributes();
        List<DataAttributeModel> mergedAttributes = new ArrayList<>();

        // Add new or updated attributes
        for (DataAttributeModel definitionAttribute : fieldDefinitionAttributes) {

            // Values are cleared first, so a definition attribute absent from the instance ends up
            // with an empty list rather than whatever values the definition model held.
            definitionAttribute.setValues(new ArrayList<String>());

            if (dataAttributeIsInAttributesList(definitionAttribute, othersAttributes)) {
                DataAttributeModel instanceAttribute = getAttributeFromAttributesList(definitionAttribute, othersAttributes);
                definitionAttribute.setValues(instanceAttribute.getValues());

                // Check for outdated predefined Values
                if (!definitionAttribute.getPredefinedValues().isEmpty()){
                    for (String selectedValue : instanceAttribute.getValues()) {
                        if(!isValuePredefined(selectedValue, definitionAttribute.getPredefinedValues())
                                && selectedValue != null){

                             // Adds the selected value as an outdated predefined value
                            PredefinedValueModel outdatedPredefinedValue = new PredefinedValueModel(
                                    definitionAttribute.getPredefinedValues().get(0).getType(),
                                    selectedValue,
                                    definitionAttribute.getPredefinedValues().size(),
                                    true
                                    );
                            definitionAttribute.getPredefinedValues().add(outdatedPredefinedValue);
                        }
                    }
                }
            }
            mergedAttributes.add(definitionAttribute);
        }


        // Include attributes from instance value which are not in definition anymore
        for (DataAttributeModel instanceAttribute : othersAttributes) {
            // An attribute is skipped when its id is still in the definition, when its values list
            // is empty, or when that list holds exactly one empty string.
            if (!dataAttributeIsInAttributesList(instanceAttribute, mergedAttributes)
                    && !instanceAttribute.getValues().isEmpty()
                    && !(instanceAttribute.getValues().size() == 1 && "".equals(instanceAttribute.getValues().get(0))) ) {
                instanceAttribute.setOutdated(true);
                // Places outdated attributes after all current ones. With three merged attributes,
                // the first outdated one gets index 3 and the next gets 4.
                instanceAttribute.setOrderIndex(mergedAttributes.size());
                mergedAttributes.add(instanceAttribute);
            }
        }

        updatedInstanceValueObject.setDataAttributes(mergedAttributes);
        return GSON.toJson(updatedInstanceValueObject);

    }

    private static boolean dataAttributeIsInAttributesList(DataAttributeModel dataAttribute, Collection<DataAttributeModel> list) {
        return list.stream().anyMatch(
                attribute -> dataAttribute.getVcfcpAttributeId().equals(attribute.getVcfcpAttributeId()));
    }

    private static DataAttributeModel getAttributeFromAttributesList(DataAttributeModel dataAttribute, Collection<DataAttributeModel> list) {
        // Called only after dataAttributeIsInAttributesList has confirmed a match, so get() finds
        // a value; with duplicate ids, the first one wins.
        return list.stream().filter(
                attribute -> dataAttribute.getVcfcpAttributeId().equals(attribute.getVcfcpAttributeId())).findFirst().get();
    }

    private static PredefinedValueModel getPredefinedValueFromList(PredefinedValueModel predefinedValue, List<PredefinedValueModel> list) {
        return list.stream().filter(
                value -> value.getValue().equals(predefinedValue.getValue())).findFirst().get();
    }

    private static boolean isValuePredefined(String selectedValue, List<PredefinedValueModel> list){

        return list.stream().anyMatch(
                value -> value.getValue().equals(selectedValue));

    }

}
