/*
 * Routes broker calls across an ordered array of brokers. lookup and fetch first try the broker
 * that parseBrokerIndex finds from the id's numeric prefix or segment, and otherwise try each
 * broker in array order until one succeeds. query sends the plan to the first broker whose
 * registry holds every requested column tile, or else merges all brokers' results into the first
 * one's tree. reindex refills brokerMap from each broker's registry children after every
 * insertion.
 */
package app.broker;

import app.filter.QueryPlan;
import app.layout.Element;
import app.layout.Layout;
import app.model.NodeSink;
import app.model.NodeTree;
import tree.Style;
import tree.Tree;
import util.BrokerMap;

public class BrokerRouter implements Broker{
    
    public Element registry=null;  

    /**
     * Maps each child tile id of a broker's registry to that broker; this class only adds or
     * overwrites entries, through reindex.
     */
    public BrokerMap brokerMap = new BrokerMap();
    
    /**
     * Array order is the fallback and merge order; each insertion replaces the array instead of
     * changing it.
     */
    public Broker[] brokers=new Broker[] {};
    
    public BrokerRouter(Element registry){
        this.registry=registry;
    }
    
    public Tree lookup(String id) throws BrokerException {
        final Broker primary=parseBrokerIndex(id);
        // An exception from a mapped broker propagates; the scan below runs only when no broker is
        // mapped.
        if (primary!=null){
            return primary.lookup(id);
        }

        for (int i=0;i<brokers.length;i++){
            try {
                return brokers[i].lookup(id);
            }catch (BrokerException e){ // next
            }            
        }
        throw new BrokerException(2);
    }

    public NodeTree query(QueryPlan queryPlan) throws BrokerException {
        // An empty plan, or no brokers at all, is answered from the plan itself with no broker
        // call.
        if (queryPlan.getCount()==0)
            return queryPlan.getOrder();
        if (brokers.length==0)
            return queryPlan.getOrder();
        
        final Layout[] brokerCandidates=queryPlan.getColumns();
        
        for (int i=0;i<brokers.length;i++){
            if (coversTiles(brokerCandidates,brokers[i].getRegistry())){ // this single broker to query 
                return brokers[i].query(queryPlan);
            }
        }
        // multi-broker query
        System.out.println("MultiIndependantBrokersBroker.getBelrirelList multi-broker request !");
        
        // brokers[0] exists because the length was checked above; its tree is returned, with each
        // other broker's tree added through its index sink.
        final NodeTree result=brokers[0].query(queryPlan);
        final NodeSink sink=result.index();
        for (int i=1;i<brokers.length;i++){
            final NodeTree nextSource=brokers[i].query(queryPlan);
            sink.addAll(nextSource);
        }
        return result;
    }

    public Style fetch(String id) throws BrokerException {
        final Broker primary=parseBrokerIndex(id);
        if (primary!=null){
            return primary.fetch(id);
        }

        for (int i=0;i<brokers.length;i++){
            try {
                return brokers[i].fetch(id);
            }catch (BrokerException e){ // next
            }            
        }
        throw new BrokerException(2);
    }

    public Element getRegistry() {
        return registry;
    }

    public final void insertBroker (Broker broker,boolean before){
        final Broker[] newBrokers=new Broker[brokers.length+1];
        if (brokers.length!=0)
            System.arraycopy(brokers,0,newBrokers,before?0:1,brokers.length);
        // Example with [A,B] and new C: before=true gives [A,B,C], before=false gives [C,A,B].
        newBrokers[before?brokers.length:0]=broker;
        brokers=newBrokers;
        reindex();
    }

    public void addBroker(Broker broker){
        insertBroker(broker,false);
        reindex();
    }

    public final boolean coversTiles (Layout[] brokerCandidates,Element subTend){
        final Layout[]subTiles=subTend.getChildren(subTend.getId());
        // The same array object counts as a full match with no scan.
        if (subTiles==brokerCandidates)
            return true;
        // This check also keeps the index j passed to containsTile within subTiles.
        if (brokerCandidates.length>subTiles.length)
            return false;
        for (int j=0;j<brokerCandidates.length;j++){
            if (!containsTile(brokerCandidates[j],subTiles,j)){
                return false;
            }

        }
        return true;
    }

    public final boolean containsTile (Layout tile,Layout[] subTiles,int i){
        if (subTiles[i].getId()==tile.getId())
            return true;
        for (int j=0;j<subTiles.length;j++)
            if (subTiles[j].getId()==tile.getId()){
                return true;
            }
        return false;
    }
    
    public final Broker parseBrokerIndex(String id) {
        // Example: 3-abc gives key 3; ab-7_x has a non-numeric prefix, so the text between the
        // first - and the last _ gives 7; an id without -, or without a later _, gives null.
        int brokerIndex=id.indexOf("-");
        if (brokerIndex!= -1) {
            try{
                brokerIndex=Integer.valueOf(id.substring(0,brokerIndex));
                return (Broker)brokerMap.get(brokerIndex);
            }catch(NumberFormatException nfe){
                brokerIndex=id.lastIndexOf("_");
                if (brokerIndex>id.indexOf("-")) {
                    try{
                        brokerIndex=Integer.valueOf(id.substring(id.indexOf("-")+1,brokerIndex));
                        return (Broker)brokerMap.get(brokerIndex);
                    }catch(NumberFormatException nfe2){
                        return null;
                    }
                }
            }
        }
        return null;
    }

    public void reindex (){
        for (int i=0;i<brokers.length;i++){
            final Element element=brokers[i].getRegistry();
            Layout[] subTiles=element.getChildren(brokers[i].getRegistry().getId());
            for (int k=0;k<subTiles.length;k++){
                // A tile id held by two brokers ends up mapped to the later one in the array.
                brokerMap.put(subTiles[k].getId(),brokers[i]);
            }
        }
        
    }

}
