/*
 * Wraps a list of PortModel under result; the no-argument constructor starts it empty, while the
 * other stores the given list object itself, which may be null.
 */
package pt.jul.ship.safety.data.models.ResponseModel;

import java.util.ArrayList;

import pt.jul.ship.safety.data.models.PortModel;

public class ResponsePortModel
{

    private ArrayList<PortModel> result;

    public ResponsePortModel(ArrayList<PortModel> result)
    {
        this.result = result;
    }

    public ResponsePortModel()
    {
        result = new ArrayList<>();
    }

    public ArrayList<PortModel> getResult()
    {
        return result;
    }

    public void setResult(ArrayList<PortModel> result)
    {
        this.result = result;
    }


}
