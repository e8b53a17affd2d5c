/*
 * Offers empty hooks, one for each maker type plus a generic beforeConnect; none of them does
 * anything here, so a subclass overrides only those it needs.
 */
package bind.listener;

import bind.maker.BaseMaker;
import bind.maker.DeleteMaker;
import bind.maker.ExecuteMaker;
import bind.maker.InsertMaker;
import bind.maker.SelectMaker;
import bind.maker.UpdateMaker;

import org.jetbrains.annotations.NotNull;

public class BindListener {
    public void beforeConnect(BaseMaker maker) {

    }

    public void beforeDelete(DeleteMaker delete) {

    }

    public void beforeExecute(@NotNull ExecuteMaker execute) {

    }

    public void beforeInsert(InsertMaker insertMaker) {

    }

    public void beforeSelect(SelectMaker selectMaker) {

    }

    public void beforeUpdate(UpdateMaker updateMaker) {

    }
}
