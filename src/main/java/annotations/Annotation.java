package annotations;

import java.util.LinkedHashMap;

/**
 * Values read by reflection, by name: the members of one annotation, or one Annotation per field.
 */
public class Annotation extends LinkedHashMap<String, Object> {
}
