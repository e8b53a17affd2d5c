/*
 * Empty subclass giving app entities a local base type.
 */
package com.zaltetor.jzkmarketing.base;

import obj.CBaseEntity;

public class BaseModel extends CBaseEntity {

}
