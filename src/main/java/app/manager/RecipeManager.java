/*
 * Sends one device's recipe requests to a gateway and turns the replies into typed results. Each
 * public method builds a frame for the deviceId and passes it, with the stored Context, to
 * CommandEngine.send. It also supplies an inner ResultCallback<ReplyResult> that logs the reply,
 * converts it and calls the caller's callback. On error, the code and message are logged and then
 * passed on unchanged. The class is a lazily created singleton, and its Context comes from the
 * first getInstance call.
 */
package app.manager;

import android.content.Context;

import app.recipe.Recipe;
import app.recipe.RecommendedRecipe;
import app.frame.text.DeviceDataFrame;
import app.frame.text.LabelTextFrame;
import app.frame.legacy.LegacyNameFrame;
import app.frame.legacy.LegacyValueFrame;
import app.gateway.CommandEngine;
import app.gateway.ReplyResult;

import com.obvetec.scsdk.util.AppLog;

import java.util.ArrayList;
import java.util.Map;

public class RecipeManager {

    private static RecipeManager instance;

    private Context context;

    private RecipeManager(Context context) {

        this.context = context;
    }

    /**
     * Only the first call's Context is kept, and it is handed to every CommandEngine.send below.
     */
    public static RecipeManager getInstance(Context context) {

        if (null == instance) {

            instance = new RecipeManager(context);
        }
        return instance;
    }

    /**
     * get recipes list from gateway
     *
     * @param deviceId deviceId
     * @param callback callback
     */
    public void getGatewayRecipes(String deviceId, final ResultCallback<ArrayList<Recipe>> callback) {

        LegacyNameFrame getRecipesFrame = new LegacyNameFrame(deviceId);

        // The inner callback overrides only onSuccess and onError. If a warning or an error detail
        // is reported to it, ResultCallback's empty defaults run and the caller's callback hears
        // nothing.
        CommandEngine.send(context, getRecipesFrame, new ResultCallback<ReplyResult>() {

            @Override
            public void onSuccess(ReplyResult replyResult) {

                Map<Integer, Recipe> map = replyResult.getRecipes();

                log("getGateWayRecipes onSuccess recipes.size()=" + map.size());


                ArrayList<Recipe> list = new ArrayList<>();

                // The keys are dropped and the values are copied in the map's entry iteration
                // order. An empty map gives an empty list, which is still passed to onSuccess.
                for (Map.Entry<Integer, Recipe> entry : map.entrySet()) {

                    Recipe recipe = entry.getValue();

                    list.add(recipe);
                }
                callback.onSuccess(list);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

                log("getGateWayRecipes logMsg errorCode=" + errorCode + ",errorMsg=" + errorMsg);
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * update a recipe on the gateway
     *
     * @param deviceId deviceId
     * @param recipe   recipe
     * @param callback callback
     */
    public void updateRecipe(String deviceId, final Recipe recipe, final ResultCallback<Recipe> callback) {

        // Byte 2 selects update in the frame. createRecipe uses 1 and deleteRecipeByRecipeId uses
        // 3, and the rest of the frame is built the same way.
        DeviceDataFrame updateRecipeByIDFrame = new DeviceDataFrame(deviceId, (byte) 2, recipe);

        CommandEngine.send(context, updateRecipeByIDFrame, new ResultCallback<ReplyResult>() {

            @Override
            public void onSuccess(ReplyResult replyResult) {

                log("updateRecipeByID onSuccess replyHolder.getStatus()=" + replyResult.getType());

                Map<Integer, Recipe> map = replyResult.getRecipes();

                log("updateRecipeByID onSuccess recipes.size()=" + map.size());

                Recipe getRecipe = null;

                // Only the last entry in iteration order survives. If the reply iterates 3→A then
                // 7→B, the callback gets B, and an empty map gives onSuccess a null Recipe.
                for (Map.Entry<Integer, Recipe> entry : map.entrySet()) {

                    getRecipe = entry.getValue();
                }

                callback.onSuccess(getRecipe);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

                log("updateRecipeByID logMsg errorCode=" + errorCode + ",errorMsg=" + errorMsg);
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * create a recipe on the gateway
     *
     * @param deviceId deviceId
     * @param recipe   recipe
     * @param callback callback
     */
    public void createRecipe(String deviceId, final Recipe recipe, final ResultCallback<Recipe> callback) {

        DeviceDataFrame createRecipeByIDFrame = new DeviceDataFrame(deviceId, (byte) 1, recipe);

        CommandEngine.send(context, createRecipeByIDFrame, new ResultCallback<ReplyResult>() {

            @Override
            public void onSuccess(ReplyResult replyResult) {

                log("createRecipeByID onSuccess replyHolder.getStatus()=" + replyResult.getType());

                Map<Integer, Recipe> map = replyResult.getRecipes();

                log("createRecipeByID onSuccess recipes.size()=" + map.size());

                // Same last-entry rule as updateRecipe, so a reply with no recipes yields null.
                Recipe getRecipe = null;

                for (Map.Entry<Integer, Recipe> entry : map.entrySet()) {

                    getRecipe = entry.getValue();
                }

                callback.onSuccess(getRecipe);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

                log("createRecipeByID logMsg errorCode=" + errorCode + ",errorMsg=" + errorMsg);
                callback.onError(errorCode, errorMsg);
            }
        });
    }


    /**
     * delete a recipe by recipeId
     *
     * @param deviceId deviceId
     * @param recipeId recipeId
     * @param callback callback
     */
    public void deleteRecipeByRecipeId(String deviceId, int recipeId, final ResultCallback<String> callback) {

        // A blank Recipe with only its id set carries the id into the frame, since DeviceDataFrame
        // takes a Recipe.
        Recipe recipe = new Recipe();

        recipe.setRecipeId(recipeId);

        DeviceDataFrame deleteRecipeByIDFrame = new DeviceDataFrame(deviceId, (byte) 3, recipe);

        CommandEngine.send(context, deleteRecipeByIDFrame, new ResultCallback<ReplyResult>() {

            @Override
            public void onSuccess(ReplyResult replyResult) {

                log("delRecipeByRecipeID onSuccess replyHolder.getStatus()=" + replyResult.getType());

                // Success reports a fixed message. The reply's type is only logged, not checked.
                callback.onSuccess("Delete recipe successfully");

            }

            @Override
            public void onError(int errorCode, String errorMsg) {

                log("delRecipeByRecipeID logMsg errorCode=" + errorCode + ",errorMsg=" + errorMsg);
                callback.onError(errorCode, errorMsg);

            }
        });
    }


    /**
     * @param deviceId deviceId
     * @param callback callback
     */
    public void getRecommendRecipes(String deviceId, final ResultCallback<ArrayList<RecommendedRecipe>> callback) {

        LegacyValueFrame getRecommendedRecipeFrame = new LegacyValueFrame(deviceId);

        CommandEngine.send(context, getRecommendedRecipeFrame, new ResultCallback<ReplyResult>() {

            @Override
            public void onSuccess(ReplyResult replyResult) {

                ArrayList<RecommendedRecipe> recipes = replyResult.getItems();

                log("getRecommendRecipes onSuccess recipes.size()=" + recipes.size());

                // The reply's list reference goes straight to the caller without being copied.
                callback.onSuccess(recipes);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

                log("getRecommendRecipes logMsg errorCode=" + errorCode + ",errorMsg=" + errorMsg);
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * @param deviceId deviceId
     * @param callback callback
     */
    public void resetDefaultRecipes(String deviceId, final ResultCallback<String> callback) {

        LabelTextFrame resetFrame = new LabelTextFrame(deviceId);

        CommandEngine.send(context, resetFrame, new ResultCallback<ReplyResult>() {

            @Override
            public void onSuccess(ReplyResult replyResult) {

                log("resetDefaultRecipes onSuccess result=" + replyResult.getType());

                // As with delete, success is reported with a fixed string whatever the reply type
                // is.
                callback.onSuccess("successful");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

                log("resetDefaultRecipes errorCode=" + errorCode + ",errorMsg=" + errorMsg);
                callback.onError(errorCode, errorMsg);
            }
        });
    }


    /**
     * Every log line here goes out at debug level with the RecipeManager tag.
     */
    private static void log(String logMsg) {
        AppLog.logDebug("RecipeManager", logMsg);
    }
}
