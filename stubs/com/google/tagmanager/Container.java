package com.google.tagmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tag Manager v3 container, which no registry serves. It is the app's default
 * container, read from the asset tagmanager/&lt;container id&gt;.json:
 * {"values": {key: value}, "tags": [{"function", "event", "parameters": {name: value}}]}.
 * A value or a parameter of the form {"macro": name, "parameters": {...}} is computed by the
 * function-call macro handler registered under that name. Callbacks come later, on the main looper.
 */
public class Container {

	public interface Callback {
		void containerRefreshBegin(Container container, RefreshType refreshType);

		void containerRefreshSuccess(Container container, RefreshType refreshType);

		void containerRefreshFailure(Container container, RefreshType refreshType, RefreshFailure refreshFailure);
	}

	public enum RefreshType { SAVED, NETWORK }

	public enum RefreshFailure { NO_SAVED_CONTAINER, IO_ERROR }

	public interface FunctionCallMacroHandler {
		Object getValue(String functionName, Map<String, Object> parameters);
	}

	public interface FunctionCallTagHandler {
		void execute(String tagName, Map<String, Object> parameters);
	}

	private final Context context;
	private final String containerId;
	private final Callback callback;
	private final Map<String, FunctionCallMacroHandler> macroHandlers = new HashMap<>();
	private final Map<String, FunctionCallTagHandler> tagHandlers = new HashMap<>();
	private JSONObject values = new JSONObject();
	private JSONArray tags = new JSONArray();

	Container(Context context, String containerId, Callback callback) {
		this.context = context;
		this.containerId = containerId;
		this.callback = callback;
	}

	/** There is no Tag Manager server here: a network refresh reads the same default container. */
	public void refresh() {
		load(RefreshType.NETWORK);
	}

	void load(final RefreshType refreshType) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.containerRefreshBegin(Container.this, refreshType);
				RefreshFailure failure = read();
				if (failure == null) {
					callback.containerRefreshSuccess(Container.this, refreshType);
				} else {
					callback.containerRefreshFailure(Container.this, refreshType, failure);
				}
			}
		});
	}

	/** Gives null when the container was read, else the failure, leaving the container empty. */
	private RefreshFailure read() {
		values = new JSONObject();
		tags = new JSONArray();
		try (InputStream in = context.getAssets().open("tagmanager/" + containerId + ".json")) {
			JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			JSONObject jsonValues = json.optJSONObject("values");
			JSONArray jsonTags = json.optJSONArray("tags");
			values = (jsonValues != null) ? jsonValues : values;
			tags = (jsonTags != null) ? jsonTags : tags;
			return null;
		} catch (FileNotFoundException e) {
			return RefreshFailure.NO_SAVED_CONTAINER;
		} catch (IOException | JSONException e) {
			return RefreshFailure.IO_ERROR;
		}
	}

	/** A missing key reads as "". */
	public String getString(String key) {
		Object value = evaluate(values.opt(key));
		return (value == null) ? "" : String.valueOf(value);
	}

	public void registerFunctionCallMacroHandler(String customMacroName, FunctionCallMacroHandler handler) {
		macroHandlers.put(customMacroName, handler);
	}

	public void registerFunctionCallTagHandler(String customTagName, FunctionCallTagHandler handler) {
		tagHandlers.put(customTagName, handler);
	}

	/** Fires each tag whose event matches, through the handler registered for its function. */
	void fire(String event) {
		for (int i = 0; i < tags.length(); i++) {
			JSONObject tag = tags.optJSONObject(i);
			String function = tag.optString("function");
			FunctionCallTagHandler handler = tagHandlers.get(function);
			if (event.equals(tag.optString("event")) && handler != null) {
				handler.execute(function, parameters(tag));
			}
		}
	}

	private Object evaluate(Object value) {
		if (value instanceof JSONObject && ((JSONObject) value).has("macro")) {
			String function = ((JSONObject) value).optString("macro");
			FunctionCallMacroHandler handler = macroHandlers.get(function);
			return (handler == null) ? null : handler.getValue(function, parameters((JSONObject) value));
		}
		return value;
	}

	private Map<String, Object> parameters(JSONObject owner) {
		Map<String, Object> parameters = new HashMap<>();
		JSONObject json = owner.optJSONObject("parameters");
		if (json != null) {
			for (Iterator<String> names = json.keys(); names.hasNext();) {
				String name = names.next();
				parameters.put(name, evaluate(json.opt(name)));
			}
		}
		return parameters;
	}
}
