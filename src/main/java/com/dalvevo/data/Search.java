/*
 * Models a search result (a return code, a scrap flag, a client id and a list of Item entries) and
 * converts it to and from JSON. fromJson reads items only when the return code is 0, and toJson
 * writes the fields back under "ret", "clid", "use-scrap" and "items". createFromContact builds a
 * one-item result from a device contact and stores it, with the contact's name, in
 * ConfigProvider's search and name holders. When no item can be built, it clears both holders
 * instead. The static helpers accept a null search or list.
 */
package com.dalvevo.data;

import android.content.Context;

import core.ConfigProvider;
import core.Logger;

import com.dalvevo.android.contact.Contact;
import com.dalvevo.android.contact.ContactApi;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search implements Serializable {

	// class tag
    private static final String TAG = Search.class.getSimpleName();

    /**
     * Starts at -1, so a search whose JSON lacks "ret" is treated as not successful and its items
     * are never read.
     */
    private Integer returnCode = Integer.valueOf(-1);
    
    /**
     * Only its initial value is set in this class, and toJson writes it under "clid".
     */
    private String clientId = "";

    private boolean useScrap = false;

    private ArrayList<Item> items = new ArrayList<Item>();

    public Integer getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(Integer returnCode) {
        this.returnCode = returnCode;
    }

    public String getClientId() {
        return clientId;
    }

    public boolean isUseScrap() {
        return useScrap;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    /**
     * Returns null for a null search, a null list or an empty list; otherwise it returns the
     * element at index 0.
     */
    public static Item getFirstItem(Search search) {
        if (search == null || search.getItems() == null || search.getItems().size() <= 0) {
            return null;
        } else {
            return search.getItems().get(0);
        }
    }

    /**
     * Makes a search out of a JSONObject
     * 
     * @param jsonObject
     * @return
     */
    public static Search fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        Search jsonerSearch = new Search();
        try {
            jsonerSearch.setReturnCode(jsonObject.getInt("ret"));
        } catch (JSONException e) {
            // not essential
        }

        try {
            // Assigned directly because the class has no setter for this flag. A missing key
            // leaves it false.
            jsonerSearch.useScrap = jsonObject.getBoolean("use-scrap");
        } catch (JSONException e) {
            // not essential
        }

        // items are only relevant if the returncode == 0
        if (jsonerSearch.getReturnCode().intValue() == 0) {
            try {
                // A missing or non-array "items" value throws here, is swallowed, and leaves the
                // list empty.
                JSONArray jsonerItems = jsonObject.getJSONArray("items");
                // An element that is not an object is skipped; the items after it are still read.
                for (int i = 0; i < jsonerItems.length(); i++) {
                    if (jsonerItems.optJSONObject(i) != null) {
                        jsonerSearch.getItems().add(Item.fromJson(jsonerItems.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                // not essential
            }
        }

        return jsonerSearch;
    }

    public static JSONObject toJson(Search jsonerSearch) {
        if (jsonerSearch == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            // Each put has its own try, so one failing key does not stop the later ones from being
            // written.
            jsonObject.put("ret", jsonerSearch.getReturnCode());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            jsonObject.put("clid", jsonerSearch.getClientId());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            jsonObject.put("use-scrap", jsonerSearch.isUseScrap());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        JSONArray itemArray = new JSONArray();
        // Items are serialized by Item.toJson in list order. An empty list yields an empty array
        // under "items".
        for (Item item : jsonerSearch.getItems()) {
            itemArray.put(Item.toJson(item));
        }
        try {
            jsonObject.put("items", itemArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Search [ret=");
        sb.append(returnCode);
        sb.append(", clid=");
        sb.append(clientId);
        // Item strings are appended one after another with no separator between them.
        for (Item item : items) {
            sb.append(item.toString());
        }
        sb.append("]");
        return sb.toString();
    }
    
    public static boolean hasItems(Search search) {
        return (search != null && search.getItems() != null && (search.getItems().size() > 0));
    }
    
    /**
     * True only when the first item has at least one email; later items are not examined.
     */
    public static boolean hasNestedItems(Search search) {
        return (search != null 
                && search.getItems() != null 
                && (search.getItems().size() > 0)
                && search.getItems().get(0).getEmails() != null
                && (search.getItems().get(0).getEmails().size() > 0));
    }
    
    /**
     * Succeeds only with a non-null contact and a non-null item from getContactItem for that
     * contact's id. On success, the result becomes the current search and the contact's name the
     * current name. Otherwise, both holders are set to null and null is returned.
     */
    public static Search createFromContact(Context context, Contact contact, String number) {
        ConfigProvider configProvider = ConfigProvider.getInstance(context);
        if (contact != null ) {
            Search contactSearch = new Search();
            contactSearch.setReturnCode(Integer.valueOf(0));
            Item searchItem = new Item();;
            boolean facebookSync = false;            
            Logger.d(TAG, "facebookSync " + facebookSync);
            ContactApi api = ContactApi.getApi();
            
            searchItem = api.getContactItem(context, contact.getId());
            
            if (searchItem != null ) {
                // A contact item without phones gets the passed-in number as its only phone, typed
                // "unknown", so the result still carries that number.
                if (searchItem.getPhones() == null || searchItem.getPhones().size() == 0) {
                    // Add the phone number back to the search item
                    Phone phone = new Phone();
                    phone.setNumber(number);
                    phone.setType("unknown");
                    ArrayList<Phone> phones = new ArrayList<Phone>();
                    phones.add(phone);
                    searchItem.setPhones(phones);
                }
                
                // Only an empty name is replaced by the contact's name; a null name stays null.
                if (searchItem.getName() != null && searchItem.getName().equals("")) {
                    searchItem.setName(contact.getName());
                }
    
                searchItem.setType("contact");    
             
                Logger.i(TAG, "createSearchFromContact item: "+searchItem.toString());
                if (contactSearch.getItems() != null) {
                    contactSearch.getItems().add(searchItem);
                }
                // Reads back the item just added, so it is non-null here.
                Item item1 = Search.getFirstItem(contactSearch);
                Logger.i(TAG, "createSearchFromContact item getIsBusiness(): " + item1.isBusiness());
    
                // The holders are updated before returning, so other readers of ConfigProvider see
                // this result as the current search.
                configProvider.getSearchHolder().setSearch(contactSearch);
                Logger.i(TAG, "createSearchFromContact getContactSearch : "+configProvider.getSearchHolder().getSearch().toString());
                configProvider.getNameHolder().setName(contact.getName());
                return contactSearch;
            } 
        } 
        configProvider.getSearchHolder().setSearch(null);
        configProvider.getNameHolder().setName(null);
        return null;
        
    }
}
