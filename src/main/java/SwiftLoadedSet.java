import att.jiffy.ndata.NumArray;
import att.jiffy.ndata.NumDataGroup;
import att.jiffy.ndata.StrArray;

import java.awt.Color;
import java.awt.Panel;
import java.util.Hashtable;

      //class to represent a loaded dataset and their associated data
public class SwiftLoadedSet  {
  String name; //dataset name
  int index; //index order of creation

  Hashtable msg = null; //parameter table for the loaded set
  Object viewdata = null; //cached variable used by different components of the viewer
  Panel legendentry = null;
  String label = null; //display label of the set
  Color color =  null; //asigned display color of this data set
  Aggr aggr = null;
  Geom geom = null;
  Graph graph = null;
  int aggrsn = -1;
  int geomsn = -1;
  int graphsn = -1;
  NumArray tot = null;
  NumArray cur = null;
  NumDataGroup aggrdata = null;
  StrArray geomdata = null;
  StrArray bggeomdata = null;
  NumArray mapdata = null;
  StrArray graphdata = null;

  public SwiftLoadedSet(String _name) { 
    name = _name; 
    index = -1;
  }

  /**
   * Null arguments leave the current values in place; the label falls back to the set name.
   */
  public void setdata(Hashtable _msg, Object _viewdata) {
    if(_msg != null) {
      // The command key is dropped so the stored message can be cloned and resent with a new
      // command.
      _msg.remove("cmd");
      msg = _msg;
      if((label = (String)msg.get("label")) == null) {
	label = name;
      }
    }
    if(_viewdata != null)
      viewdata = _viewdata;
  }
  public void setplotdata(Aggr _aggr, NumArray _tot, NumArray _cur) {
    if( _aggr != null) {
      aggr =  _aggr;
      aggrsn = aggr.sn;
    }
    if( _tot != null) {
      tot = _tot;
    }
    if( _cur != null) {
      cur = _cur;
    }
  }
  public void setgmapdata(Aggr _aggr, Geom _geom, NumDataGroup _aggrdata, 
			  StrArray _geomdata, StrArray _bggeomdata,
			  NumArray _mapdata) {
    if( _aggr != null) {
      aggr =  _aggr;
      aggrsn = aggr.sn;
    }
    if( _geom != null) {
      geom = _geom;
      geomsn = geom.sn;
    }
    if( _aggrdata != null) {
      aggrdata =  _aggrdata;
    }
    if( _geomdata != null) {
      geomdata =  _geomdata;
    }
    if( _bggeomdata != null) {
      bggeomdata =  _bggeomdata;
    }
    if( _mapdata != null) {
      mapdata =  _mapdata;
    }
  }
  /**
   * The graph sequence number is recorded alongside the graph so later code can tell which version
   * the data came from.
   */
  public void setgraphdata(Graph _graph, StrArray _graphdata) {
    if( _graph != null) {
      graph =  _graph;
      graphsn = graph.sn;
    }
    if( _graphdata != null) {
      graphdata =  _graphdata;
    }
  }

}
