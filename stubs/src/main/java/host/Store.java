// Stand-in for the platform's database: one in-memory store per run, entity number -> rows.
package host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class Store {
    private final Map<String, List<DynamicObject>> tables = new LinkedHashMap<>();
    private final Map<String, MainEntityType> types = new HashMap<>();
    private final List<String> changes = new ArrayList<>();
    private long nextId = 1000001L;

    /** Seeds the store from {"entity": [ {row}, ... ], ...}. */
    public void load(String file) throws IOException {
        JSONObject json = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        for (Map.Entry<String, Object> table : json.entrySet()) {
            for (Object row : (JSONArray) table.getValue()) {
                rows(table.getKey()).add(Values.toObject((JSONObject) row, type(table.getKey())));
            }
        }
    }

    public MainEntityType type(String entity) {
        return types.computeIfAbsent(entity, MainEntityType::new);
    }

    public List<DynamicObject> rows(String entity) {
        return tables.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    public long nextId() {
        return nextId++;
    }

    public List<String> changes() {
        return changes;
    }

    /** The stored rows of an entity that pass all filters, in the given order ("name asc, id desc"). */
    public List<DynamicObject> select(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> found = rows(entity).stream().filter(row -> QFilter.test(row, filters))
                .collect(Collectors.toList());
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> next = (a, b) -> Values.compare(a.get(words[0]), b.get(words[0]));
                if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                    next = next.reversed();
                }
                order = order == null ? next : order.thenComparing(next);
            }
            found.sort(order);
        }
        return found;
    }

    public DynamicObject find(String entity, Object pk) {
        for (DynamicObject row : rows(entity)) {
            if (Values.same(row.getPkValue(), pk)) {
                return row;
            }
        }
        return null;
    }

    /** The stored row a reference points at: in its own entity when the store has it, else any row with its id. */
    public DynamicObject resolve(DynamicObject ref) {
        Object pk = ref.values().get("id");
        DynamicObject row = tables.containsKey(ref.getDynamicObjectType().getName())
                ? find(ref.getDynamicObjectType().getName(), pk) : null;
        for (String entity : tables.keySet()) {
            row = row == null ? find(entity, pk) : row;
        }
        return row;
    }

    /** Saves a copy of the object under its entity: new rows and entry rows get ids; returns the stored copy. */
    public DynamicObject save(DynamicObject obj) {
        String entity = obj.getDynamicObjectType().getName();
        assignIds(obj);
        DynamicObject copy = Values.copy(obj);
        List<DynamicObject> rows = rows(entity);
        DynamicObject old = find(entity, copy.getPkValue());
        if (old == null) {
            rows.add(copy);
        } else {
            rows.set(rows.indexOf(old), copy);
        }
        changes.add("save " + entity + " " + Values.show(copy));
        return copy;
    }

    private void assignIds(DynamicObject obj) {
        if (DynamicObject.toLong(obj.getPkValue()) == 0L) {
            obj.set("id", nextId());
        }
        for (Object v : obj.values().values()) {
            if (v instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) v).forEach(this::assignIds);
            }
        }
    }

    public boolean delete(String entity, Object pk) {
        DynamicObject row = find(entity, pk);
        if (row == null) {
            return false;
        }
        rows(entity).remove(row);
        changes.add("delete " + entity + " id=" + pk);
        return true;
    }
}
