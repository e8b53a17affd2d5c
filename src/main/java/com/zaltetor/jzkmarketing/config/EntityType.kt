/*
 * Declares entity shapes: Object, List, Map, JSONObject, JSONArray and None.
 */
package com.zaltetor.jzkmarketing.config

enum class EntityType { Object, List, Map, JSONObject, JSONArray, None }
