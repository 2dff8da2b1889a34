package com.zalvalor.trackn.MotorVehicleIncident;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvalor.trackn.R;

/**
 * Motor vehicle incident screen, opened from the menu. It shows its title and instruction and
 * closes with the back control.
 */
public class MotorVehicleIncidentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motor_vehicle_incident);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
