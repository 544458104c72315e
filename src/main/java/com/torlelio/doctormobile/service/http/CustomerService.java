/*
 * Sends customer and contact-book requests for the consultant, all to "/consultant" with an "m"
 * action. These cover per-customer price, customer info, contact edits and removal, and saving
 * contact groups. Loading calls use get, and changes use post. Structured data, a map or a list of
 * groups, is turned into one JSON string with Gson before it is added as a single parameter.
 */
package com.torlelio.doctormobile.service.http;

import com.loopj.android.http.RequestParams;
import com.meilishuo.gson.Gson;
import com.torlelio.doctormobile.dao.CustomerGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EBean;

@EBean
public class CustomerService extends BaseHttpService {

    public CustomerService() {
        super();
    }

    /**
     * Both values are turned into text first. String.valueOf on a double always keeps a decimal
     * part, so a price of 50 is sent as "50.0".
     */
    public void saveCustomPrice(int customerId, double price) {
        RequestParams params = new RequestParams();
        params.put("customerId", String.valueOf(customerId));
        params.put("price", String.valueOf(price));
        params.put("m", "customerPriceSave");
        post("/consultant", params);
    }

    public void loadCustomerInfo(int customerId) {
        RequestParams params = new RequestParams();
        params.put("m", "customerInfo");
        params.put("customerId", String.valueOf(customerId));
        get("/consultant", params);
    }

    public void loadContactBook() {
        RequestParams params = new RequestParams();
        params.put("m", "contactBook");
        get("/consultant", params);
    }

    /**
     * The whole info map is serialized as one JSON object under "info", and patientId travels as
     * "memberId".
     */
    public void modifyCustomer(int customerId, String patientId, Map<String, Object> info) {
        Gson gson = new Gson();

        RequestParams params = new RequestParams();
        params.put("customerId", customerId);
        params.put("memberId", patientId);
        params.put("info", gson.toJson(info));
        params.put("m", "contactEdit");
        post("/consultant", params);
    }

    /**
     * Groups are flattened to JSON by createGroupInfoString before sending, so the server receives
     * the full set in one parameter.
     */
    public void saveGroupInfo(List<CustomerGroup> groups) {
        RequestParams params = new RequestParams();
        params.put("groups",createGroupInfoString(groups));
        params.put("m", "contactGroupsSave");
        post("/consultant", params);
    }

    public void removeCustomerContact(int customerId,String patientId) {
        RequestParams params = new RequestParams();
        params.put("customerId",customerId);
        params.put("memberId",patientId);
        params.put("m","contactRemove");
        post("/consultant",params);
    }

    /**
     * Each group keeps only its id, name and sortNo, in list order, and an empty list gives "[]".
     * Key order inside each object follows the HashMap and is not fixed. A null list throws
     * NullPointerException at the loop.
     */
    private String createGroupInfoString(List<CustomerGroup> groups) {
        Gson gson = new Gson();
        List<Map<String,Object>> list = new ArrayList<>();
        for(CustomerGroup g : groups) {
            Map<String,Object> map = new HashMap<>();
            map.put("id",g.getId());
            map.put("name",g.getName());
            map.put("sortNo",g.getSortNo());
            list.add(map);
        }
        return gson.toJson(list);
    }
}
