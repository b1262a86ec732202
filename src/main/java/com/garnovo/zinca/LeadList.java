/*
 * Fills list rows from four parallel string arrays, one row per entry of prodnm, which is the
 * array handed to the superclass. getView reuses the recycled row view when the list supplies one
 * and otherwise inflates campaign_view. It then writes the four values at the row's position into
 * the row's text views.
 */
package com.garnovo.zinca;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class LeadList  extends ArrayAdapter {
    /**
     * All four arrays are read with the same index, so each must be at least as long as prodnm, or
     * getView throws.
     */
    private String[] prodnm ;
    private String[] proddesc ;
    private String[] prodprice ;
    private String[] leadreward;
    private Activity context ;
    public  LeadList(Activity context, String[] prodnm, String[] proddesc,String[] prodprice, String[] leadreward)
    {
        // Because prodnm is passed here, its length sets the number of rows the list shows.
        super(context,R.layout.campaign_view, prodnm);
        this.context=context;
        this.prodnm=prodnm ;
        this.proddesc=proddesc ;
        this.prodprice=prodprice;
        this.leadreward=leadreward;

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View listViewItem;
        // A recycled view is reused as is, so every text view is set again below for the new
        // position.
        if (convertView == null) {
            listViewItem = inflater.inflate(R.layout.campaign_view, null, true);
        } else listViewItem = convertView ;

        TextView textViewProdnm = listViewItem.findViewById(R.id.pnm);
        TextView textViewProdDesc = listViewItem.findViewById(R.id.pdesc);
        TextView textViewProdPrice = listViewItem.findViewById(R.id.prodprice);
        TextView textViewLeadReward = listViewItem.findViewById(R.id.leadreward);

        // For example, position 2 shows prodnm[2], proddesc[2], prodprice[2] and leadreward[2]
        // together in one row.
        textViewProdnm.setText(prodnm[position]);
        textViewProdDesc.setText(proddesc[position]);
        textViewProdPrice.setText(prodprice[position]);
        textViewLeadReward.setText(leadreward[position]);
        return listViewItem ;
    }
}
