package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Backend stand-in (test code, not the real DoctorMobile backend): the base-data lists on
 * /consultant (BaseDataService; the pickers of registration, profile and bank card). They need
 * no token. Every list is top-level "list" of {id, name} (areas add parentId and selectable:
 * 1 = has hospitals).
 * - area(parentId; the root is 10001), location(cityName) -> item Area, hospital(areaId),
 *   dept, consultantTitle, bankList.
 */
final class BaseDataApi extends Api {

    BaseDataApi(BackendServer server) {
        super(server);
    }

    @Override
    String path() {
        return "/consultant";
    }

    @Override
    JsonObject handle(String m, Req r) throws Exception {
        switch (m) {
            case "area":
                return list(copy(state.where("areas", "parentId", r.i("parentId"))));
            case "location":
                return location(r.need("cityName").trim());
            case "hospital":
                return list(copy(state.where("hospitals", "areaId", r.i("areaId")), "id", "name"));
            case "dept":
                return list(copy(state.where("depts"), "id", "name"));
            case "consultantTitle":
                return list(copy(state.where("titles"), "id", "name"));
            case "bankList":
                return list(copy(state.where("banks"), "id", "name"));
            default:
                return null;
        }
    }

    private JsonObject location(String city) throws ApiError {
        String bare = city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
        for (JsonElement e : state.arr("areas")) {
            JsonObject a = e.getAsJsonObject();
            String name = J.s(a, "name");
            if (J.i(a, "selectable") == 1 && (name.equals(city) || name.equals(bare) || name.equals(bare + "市"))) {
                return item(a.deepCopy());
            }
        }
        throw new ApiError(EC_NOT_FOUND, "暂未开通该城市: " + city);
    }

    private static JsonArray copy(List<JsonObject> from, String... keys) {
        JsonArray a = new JsonArray();
        for (JsonObject o : from) {
            a.add(keys.length == 0 ? o.deepCopy() : J.pick(o, keys));
        }
        return a;
    }
}
