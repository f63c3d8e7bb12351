/*
 * Turns a JSON array of data attributes into a small bordered HTML table for PDF output, with one
 * row per attribute: its label in a header cell and its values joined by ", " in a data cell. For
 * attributes whose type equals the USER attribute type, each value is looked up as a user key
 * through the UserAccessor and replaced by that user's full name. Every label and value goes
 * through EncodingService.htmlEscapeSpecialCharacters before it is appended.
 */
package de.prilavik.confluence.service;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.sal.api.user.UserKey;

import de.prilavik.confluence.model.DataAttributeTypeEnum;

public class FieldInstancePdfRenderer {

    /**
     * Used in this class only to resolve user keys to display names for USER-type attributes.
     */
    private final UserAccessor userAccessor;

    public FieldInstancePdfRenderer(UserAccessor userAccessor) {
        this.userAccessor = userAccessor;
    }


    public String renderFieldInstancePdf(JSONArray dataAttributesArray) {
        String attrRenderOutput = "<table style=\"border:1px solid #c1c7d0;\">";
        String attrThStyle = "<th style=\"background-color: #f4f5f7; border:1px solid #c1c7d0; " +
                "min-width: 70px; word-wrap: break-word; " +
                "vertical-align: middle; text-align: center;  display: table-cell;\" >"; // table style
        String attrTdStyle = " <td style=\" border:1px solid #c1c7d0; " +
                "min-width: 70px; word-wrap: break-word; " +
                "vertical-align: middle; text-align: center; display: table-cell;\" >"; //table style


        // Entries that are not JSONObject are skipped and add no row.
        for (Object attr : dataAttributesArray) {
            if (attr instanceof JSONObject) {
                String key = ((JSONObject) attr).getString("label");
                JSONArray valuesArray = ((JSONObject) attr).getJSONArray("values");
                // fill table
                attrRenderOutput = attrRenderOutput.concat("<tr>" + attrThStyle + EncodingService.htmlEscapeSpecialCharacters(key) + "</th>");
                attrRenderOutput = attrRenderOutput.concat(attrTdStyle);
                // Computed once per attribute, so the same flag governs the first value and every
                // later one.
                boolean isUser = ((JSONObject) attr).getString("type").equals(DataAttributeTypeEnum.USER.getAttrType());
                // An empty values array still produces the row, with an empty data cell. The first
                // value is written bare and each later one with a leading ", ", so values
                // ["a","b","c"] become "a, b, c".
                if (valuesArray.length() > 0) {
                    String val = valuesArray.getString(0);
                    if (isUser) {
                        val = getUserNameById(val);
                        // getUserNameById already returns "Unknown user" for a missing user. This
                        // check also maps a full name that is literally "null" or "undefined" to
                        // the same text.
                        if (val.equals("null") || val.equals("undefined")) {
                            val = "Unknown user";
                        }
                    }
                    val = EncodingService.htmlEscapeSpecialCharacters(val);
                    attrRenderOutput = attrRenderOutput.concat(val);
                    for (int i = 1; i < valuesArray.length(); i++) {
                        val = valuesArray.getString(i);
                        if (isUser) {
                            val = getUserNameById(val);
                            if (val.equals("null") || val.equals("undefined")) {
                                val = "Unknown user";
                            }
                        }
                        val = EncodingService.htmlEscapeSpecialCharacters(val);
                        attrRenderOutput = attrRenderOutput.concat(", " + val);
                    }
                }
                attrRenderOutput = attrRenderOutput.concat("</td></tr>");
            }
        }

        attrRenderOutput = attrRenderOutput.concat("</table>"); // table end
        return attrRenderOutput;
    }


    private String getUserNameById(String id) {
        UserKey userkey = new UserKey(id);
        ConfluenceUser user = userAccessor.getExistingUserByKey(userkey);
        // A key with no user yields fixed text instead of null, so the caller can safely call
        // equals on the result.
        return user != null ? user.getFullName() : "Unknown user";
    }

}
