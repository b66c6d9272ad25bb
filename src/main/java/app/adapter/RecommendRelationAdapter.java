/*
 * Shows recommended recipes in a RecyclerView, one row per RecommendedRecipe, with icons for its
 * trigger and action types, its info text, a count and a one-to-five star rating. The adapter
 * keeps the caller's list itself, so removeAt, clear and addAll each change that list and then
 * send the matching change notice, which keeps the view's positions in step with the data. Tapping
 * a row's use button opens CreateRecipeActivity with that row's recipe passed as a serializable
 * extra under the key "RecommendedRecipe".
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.app.R;
import com.obvetec.app.mainphase.add.recipe.CreateRecipeActivity;

import java.util.ArrayList;
import java.util.Arrays;

import app.devicetype.EventMessages;
import app.recipe.RecommendedRecipe;

public class RecommendRelationAdapter extends RecyclerView.Adapter<RecommendRelationAdapter.RelationViewHolder> {
    /**
     * Public and held by reference, not copied. Any change made to it outside the methods below
     * must be followed by a notify call, or the view will read stale positions.
     */
    public ArrayList<RecommendedRecipe> recipes;
    /**
     * Used by the click listener to start CreateRecipeActivity.
     */
    private Context context;
    public RecommendRelationAdapter(ArrayList<RecommendedRecipe> recipes, Context context) {
        this.recipes = recipes;
        this.context = context;
    }

    @Override
    public RelationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // attachToRoot is false because the RecyclerView adds the row itself. The parent is still
        // passed so the row's layout params come from the layout file.
        View view = inflater.inflate(R.layout.list_item_recommendrelation, parent, false);
        RelationViewHolder holder = new RelationViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RelationViewHolder holder, int position) {
        RecommendedRecipe recommendedRecipe = recipes.get(position);
        bindRelation(holder, recommendedRecipe, position);
    }

    @Override
    public int getItemCount() {
        return recipes.size();
    }

    /**
     * Removes one row and animates only that row. The position must be from 0 to size minus 1, or
     * ArrayList throws IndexOutOfBoundsException.
     */
    public void removeAt(int position) {
        recipes.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        // The size is read before clearing because the removal notice needs the old count. Read
        // after clear, it would be 0 and the view would keep its rows.
        int listSize = recipes.size();
        recipes.clear();
        notifyItemRangeRemoved(0, listSize);
    }

    public void addAll(RecommendedRecipe[] toAdd) {
        // Appends at the end. With 3 rows and 2 new recipes, positions 3 and 4 are announced as
        // inserted. A null array throws before the list changes.
        int nextPos = recipes.size();
        recipes.addAll(nextPos, Arrays.asList(toAdd));
        notifyItemRangeInserted(nextPos, toAdd.length);
    }

    private void bindRelation(RelationViewHolder holder, final RecommendedRecipe recipe, int position) {
        // The trigger type picks the if icon and the action type picks the then icon. Both go
        // through EventMessages.typeOf, and the second argument to recipeIcon is 1 for the trigger
        // and 2 for the action.
        int type = recipe.getTriggerType();
        holder.ifIcon.setBackgroundResource(EventMessages.recipeIcon(EventMessages.typeOf(type), 1));

        type = recipe.getActionType();
        holder.thenIcon.setBackgroundResource(EventMessages.recipeIcon(EventMessages.typeOf(type), 2));

        EventMessages.isMeasurementEvent(recipe.getTriggerType());

        String content = recipe.getInfo();
        holder.infoText.setText(content);

        // Adding an empty string turns the int count into text. Passed alone, the int would be
        // taken by setText as a string resource id.
        holder.countText.setText(recipe.getCount() + "");

        // Every star is emptied first, so a recycled holder keeps no stars from an earlier,
        // higher-rated row; then the stars up to the level are filled. Levels outside 1 to 5
        // leave all five empty.
        for (ImageView star : new ImageView[]{holder.star1, holder.star2, holder.star3, holder.star4, holder.star5}) {
            star.setImageResource(android.R.drawable.star_off);
        }
        switch (recipe.getStarLevel()) {
            case 1:
                holder.star1.setImageResource(R.drawable.relation_stared);
                break;
            case 2:
                holder.star1.setImageResource(R.drawable.relation_stared);
                holder.star2.setImageResource(R.drawable.relation_stared);
                break;
            case 3:
                holder.star1.setImageResource(R.drawable.relation_stared);
                holder.star2.setImageResource(R.drawable.relation_stared);
                holder.star3.setImageResource(R.drawable.relation_stared);
                break;
            case 4:
                holder.star1.setImageResource(R.drawable.relation_stared);
                holder.star2.setImageResource(R.drawable.relation_stared);
                holder.star3.setImageResource(R.drawable.relation_stared);
                holder.star4.setImageResource(R.drawable.relation_stared);
                break;
            case 5:
                holder.star1.setImageResource(R.drawable.relation_stared);
                holder.star2.setImageResource(R.drawable.relation_stared);
                holder.star3.setImageResource(R.drawable.relation_stared);
                holder.star4.setImageResource(R.drawable.relation_stared);
                holder.star5.setImageResource(R.drawable.relation_stared);
                break;
            default:
                break;
        }

        // The recipe is captured at bind time, so a row removed above it does not change it.
        RecipeClickListener listener = new RecipeClickListener(recipe);
        // A new listener is set on every bind, replacing the one left from the row this holder
        // showed before.
        holder.useButton.setOnClickListener(listener);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so the same recipe gets a different id after a row above it is
        // removed.
        return position;
    }

    private class RecipeClickListener implements View.OnClickListener {
        RecommendedRecipe recipe;

        public RecipeClickListener(RecommendedRecipe recipe) {
            this.recipe = recipe;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, CreateRecipeActivity.class);
            Bundle bundle = new Bundle();
            // putSerializable requires RecommendedRecipe to be Serializable. The key must match
            // the one the receiving activity reads.
            bundle.putSerializable("RecommendedRecipe", recipe);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Each child view is looked up once, when the holder is made, so binding only sets values. An
     * id missing from the layout leaves its field null, and the bind then throws on it.
     */
    public static class RelationViewHolder extends RecyclerView.ViewHolder {
        public ImageView ifIcon;
        public ImageView thenIcon;
        public TextView infoText;
        public TextView countText;
        public ImageView star1;
        public ImageView star2;
        public ImageView star3;
        public ImageView star4;
        public ImageView star5;
        public Button useButton;

        public RelationViewHolder(View v) {
            super(v);
            ifIcon = (ImageView) v.findViewById(R.id.ificon);
            thenIcon = (ImageView) v.findViewById(R.id.thenicon);
            infoText = (TextView) v.findViewById(R.id.relationinfotext);
            countText = (TextView) v.findViewById(R.id.realtion_tv_num);
            star1 = (ImageView) v.findViewById(R.id.relation_iv_star1);
            star2 = (ImageView) v.findViewById(R.id.relation_iv_star2);
            star3 = (ImageView) v.findViewById(R.id.relation_iv_star3);
            star4 = (ImageView) v.findViewById(R.id.relation_iv_star4);
            star5 = (ImageView) v.findViewById(R.id.relation_iv_star5);
            useButton = (Button) v.findViewById(R.id.relation_bt_use);
        }
    }
}
