package com.blueplustechnologies.core.service.api.v1;

import com.blueplustechnologies.core.model.Area;

import java.util.Arrays;
import java.util.Collection;

/** Stand-in for the core library's area service: GET /areas of a company and a city. */
public class AreaService extends ApiService {

    public Collection<Area> getAreasFromCompanyAndCity(int company, int city) {
        Area[] areas = restTemplate.getForObject(url("/areas?company={company}&city={city}"),
                Area[].class, company, city);
        return Arrays.asList(areas);
    }
}
