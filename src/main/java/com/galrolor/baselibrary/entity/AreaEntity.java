/*
 * Describes one region as a picker item: getKey yields code, getValue yields value, and
 * getChildren exposes the nested area list that setChildren replaces, so a picker can walk regions
 * level by level through the same type.
 */
package com.galrolor.baselibrary.entity;

import orm.PickerItem;

import java.util.List;

import obj.CBaseEntity;

/**
 * 地区实体
 */
public class AreaEntity extends CBaseEntity implements PickerItem {

    public String code, parentcode, value;

    public int level;

    public List<AreaEntity> area;

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public List getChildren() {
        return area;
    }

    public void setChildren(List list) {
        area = list;
    }

    public void setValue(Object value) {
    }

    public Object getObject() {
        return null;
    }

    public void setObject(Object object) {
    }

    @Override
    public String getKey() {

        return code;
    }

    public void setKey(Object key) {
    }
}
