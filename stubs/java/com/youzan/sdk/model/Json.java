// Stand-in for the mall SDK core: how its models are read from and written to JSON.
package com.youzan.sdk.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A model's JSON keys are the snake_case of its field names (kdtId is "kdt_id"); a field is named
 * after its getter without "get" or "is". Keys missing from the JSON leave the field as it was.
 */
public final class Json {

    private Json() {
    }

    public static <T> T read(JSONObject json, Class<T> type) throws JSONException {
        try {
            T model = type.getDeclaredConstructor().newInstance();
            for (Field field : fields(type)) {
                String key = key(field.getName());
                if (json.has(key)) {
                    field.set(model, convert(json.get(key), field.getGenericType()));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject write(Object model) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : fields(model.getClass())) {
                Object value = field.get(model);
                if (value != null) {
                    json.put(key(field.getName()), toJson(value));
                }
            }
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static Object toJson(Object value) {
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(item == null ? JSONObject.NULL : toJson(item));
            }
            return array;
        }
        return write(value);
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String key(String name) {
        StringBuilder key = new StringBuilder(name.length() + 4);
        for (char c : name.toCharArray()) {
            if (Character.isUpperCase(c)) {
                key.append('_').append(Character.toLowerCase(c));
            } else {
                key.append(c);
            }
        }
        return key.toString();
    }

    private static Object convert(Object value, Type type) throws JSONException {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType
                ? ((ParameterizedType) type).getRawType() : type);
        if (value == null || value == JSONObject.NULL) {
            return raw.isPrimitive() ? convert(0, raw) : null;
        }
        if (raw == String.class) {
            return value.toString();
        }
        if (raw == int.class || raw == Integer.class) {
            return (int) number(value);
        }
        if (raw == long.class || raw == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : (long) number(value);
        }
        if (raw == double.class || raw == Double.class) {
            return number(value);
        }
        if (raw == float.class || raw == Float.class) {
            return (float) number(value);
        }
        if (raw == boolean.class || raw == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            return value instanceof Number ? number(value) != 0
                    : "true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString());
        }
        if (raw == List.class) {
            Type item = ((ParameterizedType) type).getActualTypeArguments()[0];
            JSONArray array = value instanceof JSONArray ? (JSONArray) value
                    : new JSONArray(value.toString());
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i), item));
            }
            return list;
        }
        if (value instanceof JSONObject) {
            return read((JSONObject) value, raw);
        }
        throw new JSONException("Cannot read " + value + " as " + raw.getSimpleName());
    }

    private static double number(Object value) throws JSONException {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        String text = value.toString().trim();
        try {
            return text.isEmpty() ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new JSONException("Not a number: " + text);
        }
    }
}
