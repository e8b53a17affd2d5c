package entities;

import org.json.JSONObject;

/**
 * An entity that carries its row as JSON, so a layout can be filled from it.
 */
public interface CEntity {
    JSONObject getData();
}
