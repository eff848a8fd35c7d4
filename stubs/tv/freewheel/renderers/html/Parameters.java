// Stand-in for FreeWheel's HTML renderer Parameters: the renderer's settings that IMRAIDBridge
// hands out. Nothing here reads any, so it holds none.
package tv.freewheel.renderers.html;

public class Parameters {
}
