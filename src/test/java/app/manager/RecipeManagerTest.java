package app.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.recipe.Recipe;
import app.recipe.RecommendedRecipe;

import java.util.ArrayList;

import org.junit.Test;

public class RecipeManagerTest extends SignedInTest {

    private RecipeManager recipes() {
        return RecipeManager.getInstance(app);
    }

    private ArrayList<Recipe> list() {
        return await(cb -> recipes().getGatewayRecipes(gateway, cb));
    }

    private Recipe doorOpensSocketOn(String recommendId) {
        Recipe recipe = new Recipe();
        recipe.setTriggerDeviceUUID("door1");
        recipe.setActionDeviceUUID("plug1");
        recipe.setTriggerType(261);
        recipe.setActionType(33029);
        recipe.setStatus(1);
        recipe.setScene((byte) 7);
        recipe.setRecommandRecipeID(recommendId);
        return recipe;
    }

    @Test
    public void newGatewayHasDefaultRecipes() {
        ArrayList<Recipe> defaults = list();
        assertEquals(4, defaults.size());
        assertTrue(defaults.stream().allMatch(r -> r.getDefaultFlag() == 1 && r.getStatus() == 1));
    }

    @Test
    public void recipeIsCreatedUpdatedAndDeleted() {
        Recipe created = await(cb -> recipes().createRecipe(gateway, doorOpensSocketOn(null), cb));
        assertEquals("door1", created.getTriggerDeviceUUID());
        assertEquals(0, created.getDefaultFlag());
        created.setStatus(0);
        Recipe updated = await(cb -> recipes().updateRecipe(gateway, created, cb));
        assertEquals(created.getRecipeId(), updated.getRecipeId());
        assertEquals(0, updated.getStatus());
        assertEquals("Delete recipe successfully",
                text(cb -> recipes().deleteRecipeByRecipeId(gateway, created.getRecipeId(), cb)));
        assertEquals(4, list().size());
    }

    @Test
    public void defaultsAreReset() {
        Recipe first = list().get(0);
        first.setStatus(0);
        SignedInTest.<Recipe>await(cb -> recipes().updateRecipe(gateway, first, cb));
        assertEquals("successful", text(cb -> recipes().resetDefaultRecipes(gateway, cb)));
        assertTrue(list().stream().allMatch(r -> r.getStatus() == 1));
    }

    @Test
    public void recommendedRecipesCountTheirUse() {
        ArrayList<RecommendedRecipe> before = await(cb -> recipes().getRecommendRecipes("", cb));
        SignedInTest.<Recipe>await(cb -> recipes().createRecipe(gateway, doorOpensSocketOn("R2"), cb));
        RecommendedRecipe after = SignedInTest.<ArrayList<RecommendedRecipe>>await(cb -> recipes().getRecommendRecipes("", cb)).get(1);
        assertEquals(before.get(1).getCount() + 1, after.getCount());
        assertEquals(261, after.getTriggerType());
        assertEquals(33030, after.getActionType());
    }
}
