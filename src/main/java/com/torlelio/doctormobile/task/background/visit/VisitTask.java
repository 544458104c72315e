/*
 * Wraps the visit-management HTTP calls (status, save, edit, remove, detail, condition, on/off
 * switch, type list) and turns each successful response into an event on the default EventBus.
 * Every public method follows the same order: install a fresh JsonHttpResponseHandler on the
 * shared visitService, then issue the request. Results therefore reach callers only through posted
 * events such as SaveVisitEvent or VisitDetailEvent, never as return values, so screens must
 * subscribe to the matching event before calling. Errors go to the handler's own handling, except
 * in getVisitTypeList, which also shows a toast.
 */
package com.torlelio.doctormobile.task.background.visit;

import android.content.Context;
import android.widget.Toast;

import com.torlelio.doctormobile.event.GetVisitTypeListEvent;
import com.torlelio.doctormobile.event.RemoveVisitEvent;
import com.torlelio.doctormobile.event.SaveVisitConditionEvent;
import com.torlelio.doctormobile.event.SaveVisitEvent;
import com.torlelio.doctormobile.event.SwitchVisitEvent;
import com.torlelio.doctormobile.event.SwitchVisitItemEvent;
import com.torlelio.doctormobile.event.VisitDetailEvent;
import com.torlelio.doctormobile.model.VisitDetail;
import com.torlelio.doctormobile.model.VisitType;
import com.torlelio.doctormobile.service.http.VisitService;
import com.torlelio.doctormobile.service.http.handler.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *todo 问诊
 */
@EBean
public class VisitTask {

    /**
     * Root context handed to every JsonHttpResponseHandler created below; getVisitTypeList also
     * uses it for its error toast.
     */
    @RootContext
    Context context;

    /**
     * Single service instance shared by all methods; its response handler is replaced on every
     * call, so the handler set just before a request is the one paired with it.
     */
    @Bean
    VisitService visitService;

    /*
     *todo 获得开通问诊的状态
     */
    public void getSwitchVisitStatus() {
        // The handler must be set before the request line below is reached, or the response would
        // go to whatever handler an earlier call left behind.
        visitService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject item = response.optJSONObject("item");
                boolean out = item.optBoolean("enabled");
                // Reads visitCondition, price and the items array from the "item" object and posts
                // them together, so one subscriber receives the whole status screen's data at
                // once.
                EventBus.getDefault().post(new SwitchVisitEvent(true, item.optString("visitCondition"), item.optInt("price"), VisitDetail.fromWebJson(item.optJSONArray("items"))));
            }
        });
        visitService.getSwitchVisitStatus();
    }

    /**
     * todo 管理问诊项(新增问诊项目)
     */
    public void saveVisit(int price, String address, int[][] times, int type) {
        // Request body for a new visit item; enabled is always sent as true here, while editVisit
        // takes it from the caller.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("enabled", true);
            jsonObject.put("price", price);
            jsonObject.put("address", address);
            jsonObject.put("type", type);
            JSONArray jsonArray = new JSONArray();
            // Each row of times becomes one nested JSON array in the same order, e.g.
            // {{9,12},{14,18}} is sent as [[9,12],[14,18]]; an empty times gives an empty array.
            for (int i = 0; i < times.length; i++) {
                JSONArray item = new JSONArray();
                for (int j = 0; j < times[i].length; j++) {
                    item.put(times[i][j]);
                }
                jsonArray.put(item);
            }
            jsonObject.put("times", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        visitService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject response) {
                // SaveVisitEvent carries no data, so listeners must fetch the list again to see
                // the new item.
                EventBus.getDefault().post(new SaveVisitEvent());
            }
        });
        visitService.saveVisit(jsonObject.toString());
    }

    /**
     * todo 管理问诊项(编辑问诊项目)
     */
    public void editVisit(String visitId, boolean status, int price, String address, int[][] times, int type) {
        // Same body as saveVisit plus the item id, and enabled comes from the status argument.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", visitId);
            jsonObject.put("enabled", status);
            jsonObject.put("price", price);
            jsonObject.put("address", address);
            jsonObject.put("type", type);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < times.length; i++) {
                JSONArray item = new JSONArray();
                for (int j = 0; j < times[i].length; j++) {
                    item.put(times[i][j]);
                }
                jsonArray.put(item);
            }
            jsonObject.put("times", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        visitService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject response) {
                // Posts the same SaveVisitEvent as saveVisit, so one subscriber handles both
                // create and edit.
                EventBus.getDefault().post(new SaveVisitEvent());
            }
        });
        visitService.editVisit(jsonObject.toString());
    }

    /**
     * todo 删除问诊项
     */
    public void removeVisit(String visitId) {
        visitService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject response) {
                // Carries no id; listeners cannot tell from the event which item was removed.
                EventBus.getDefault().post(new RemoveVisitEvent());
            }
        });
        visitService.removeVisit(visitId);
    }

    /*
     *todo 问诊项详情
     */
    public void getVisitDetail(String id) {
        visitService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject response) {
                // Parses the detail from the "item" object; the status call instead passes
                // fromWebJson the "items" array.
                EventBus.getDefault().post(new VisitDetailEvent(VisitDetail.fromWebJson(response.optJSONObject("item"))));
            }
        });
        visitService.getVisitDetail(id);
    }

    /**
     * todo 保存问诊条件
     */
    public void saveVisitCondition(final String content) {
        visitService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject response) {
                // content is final so the callback can echo back the text that was sent, letting
                // the screen update without a refetch.
                EventBus.getDefault().post(new SaveVisitConditionEvent(content));
            }
        });
        visitService.saveVisitCondition(content);
    }

    /**
     * todo 开通/关闭问诊项
     */
    public void switchVisitItem(final int curPos, String visitId, int status) {
        // Passes false as the first handler flag where every other method passes true; curPos is
        // echoed in the event so the caller can update the matching list row.
        visitService.setResponseHandler(new JsonHttpResponseHandler(context, false, true) {
            @Override
            public void onSuccess(JSONObject response) {
                EventBus.getDefault().post(new SwitchVisitItemEvent(curPos));
            }
        });
        visitService.switchVisitItem(visitId, status);
    }

    /*
     *todo 问诊类型列表
     */
    public void getVisitTypeList() {
        visitService.setResponseHandler(new JsonHttpResponseHandler(context, true, true) {
            @Override
            public void onSuccess(JSONObject response) {
                // The type list comes from the "list" array of the response.
                EventBus.getDefault().post(new GetVisitTypeListEvent(VisitType.parseVisitTypeList(response.optJSONArray("list"))));
            }

            // Only this method overrides onError, showing the server's errorDesc as a short toast.
            @Override
            public void onError(int code, String errorDesc, JSONObject response) {
                Toast.makeText(VisitTask.this.context, errorDesc, Toast.LENGTH_SHORT).show();
            }
        });
        visitService.getVisitTypeList();
    }
}
