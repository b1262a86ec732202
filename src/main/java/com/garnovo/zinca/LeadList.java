package com.garnovo.zinca;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class LeadList  extends ArrayAdapter {
    private String[] prodnm1 ;
    private String[] proddesc1 ;
    private String[] prodprice1 ;
    private String[] leadreward1;
    private Activity context ;
    public  LeadList(Activity context, String[] prodnm, String[] proddesc,String[] prodprice, String[] leadreward)
    {
        super(context,R.layout.campaign_view, prodnm);
        this.context=context;
        this.prodnm1=prodnm ;
        this.proddesc1=proddesc ;
        this.prodprice1=prodprice;
        this.leadreward1=leadreward;

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View listViewItem;
        if (convertView == null) {
            listViewItem = inflater.inflate(R.layout.campaign_view, null, true);
        } else listViewItem = convertView ;

        TextView textViewProdnm = (TextView) listViewItem.findViewById(R.id.pnm);
        TextView textViewProdDesc = (TextView) listViewItem.findViewById(R.id.pdesc);
        TextView textViewProdPrice = (TextView) listViewItem.findViewById(R.id.prodprice);
        TextView textViewLeadReward = (TextView) listViewItem.findViewById(R.id.leadreward);

        textViewProdnm.setText(prodnm1[position]);
        textViewProdDesc.setText(proddesc1[position]);
        textViewProdPrice.setText(prodprice1[position]);
        textViewLeadReward.setText(leadreward1[position]);
        return listViewItem ;
    }
}
